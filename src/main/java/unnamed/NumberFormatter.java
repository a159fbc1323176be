/*
 * Static helpers that turn numbers into aligned text. Values start from Java's default string
 * form, and shiftDecimalPoint expands scientific notation into plain digits. formatDecimals then
 * truncates or zero-pads the fraction and blanks leading zeros, and padLeft right-aligns the
 * result with spaces. keepZeros is shared by every caller and turns the zero blanking off.
 */
package unnamed;

public class NumberFormatter
{

  /**
   * When false, leading zeros of the integer part become spaces, except the last character before
   * the point.
   */
  public static boolean keepZeros = false; // False par défaut


/**
 * Two decimals, truncated rather than rounded; e.g. 0.125 gives "0.12", 5.0 gives "5.00", and
 * 1.0E-5 gives " 0.00" with a blanked leading zero.
 */
public static final String formatDouble(double d)
    {
 String valeur = ""+d;
 return formatDecimals(valeur, 2);
    }
    
/**
 * Precision 0 drops any fraction; e.g. formatInt(7, 4) gives "   7".
 */
public static final String formatInt(int i, int length)
    {
        String s = ""+i;
        return padLeft(s,0,length);
    }
    
public static final String padLeft
            (String s, int precision, int length)
    {

    StringBuffer buffer = new StringBuffer();
    String formatted;
    formatted = formatDecimals(s, precision).trim();
    // Negative when the text is longer than length, so nothing is added and nothing is cut.
    int padding = length - formatted.length();
    for(int j = 0; j < padding; j++) buffer.append(" ");
    buffer.append(formatted);
    return buffer.toString();
    }

/**
 * Works purely on text: it expands any exponent, keeps at most decimals digits after the point
 * without rounding, and pads the fraction with zeros. With decimals 0 it returns no point at all,
 * and input without a point gets an all-zero fraction.
 */
public static final String formatDecimals(String s, int decimals)
    {
    String result;
    
    
    // Finds whichever exponent marker is present, or -1 when there is neither.
    int exp = Math.max(s.indexOf('e'),s.indexOf('E'));
    if (exp>-1) s = shiftDecimalPoint(s,exp);
    
    int pointIndex = s.lastIndexOf('.');
    if (pointIndex != -1)
        {
        String integerPart = s.substring(0, pointIndex);
        String decimalPart;
        if (decimals > 0)
            {
        // When enough digits exist, it takes the point plus decimals digits; otherwise it takes
        // the whole tail and lets the padding loop fill it.
        if ((pointIndex + decimals + 1) < s.length())
                decimalPart = s.substring(pointIndex, pointIndex + decimals + 1);
            else
                decimalPart = s.substring(pointIndex);
            }
        else
            {
            decimalPart = "";
            }
        // Pads to the point plus decimals digits; with decimals 0 this builds "0", which the next
        // line discards.
        for(; decimalPart.length() < decimals + 1; decimalPart = decimalPart + "0");
        if (decimals == 0) decimalPart = "";
        
        if (!keepZeros)
            {
             char[] listeChar = integerPart.toCharArray();
            // il faut remplacer les zéros par des espaces
            int i = 0;
            // Stops before the last character so that "00" becomes " 0", never all blanks.
            while (i < listeChar.length-1 && (listeChar[i] == '0' || listeChar[i] == ' '))
                {
                if (listeChar[i] == '0') listeChar[i] = ' ';
                if (listeChar[i+1] == '.' && listeChar[i] == ' ') listeChar[i] = '0';
                i++;
                }
            integerPart = new String(listeChar);
            }
        result = integerPart + decimalPart;
        }
    else
        {
        String decimalPart;
        for(decimalPart = "."; decimalPart.length() < decimals + 1; decimalPart = decimalPart + "0");
        if (decimals == 0) decimalPart = "";
        
        if (!keepZeros)
            {
            char[] listeChar = s.toCharArray();
            // il faut remplacer les zéros par des espaces
            int i = 0;
            while (i < listeChar.length-1 && (listeChar[i] == '0' || listeChar[i] == ' '))
                {
                if (listeChar[i] == '0') listeChar[i] = ' ';
                if (listeChar[i+1] == '.' && listeChar[i] == ' ') listeChar[i] = '0';
                i++;
                }
            s = new String(listeChar);
            }

        result = s + decimalPart;
        }
    return result;
    }

/**
 * Rewrites mantissa E exponent as plain digits. Fraction digits are folded in by lowering the
 * exponent, then zeros are appended for a positive exponent, or prepended with a point inserted
 * for a negative one. E.g. "1.5E10" gives 15000000000; "1.0E-5" becomes digits 10 with exponent
 * -6, giving 00.000010.
 */
private static final String shiftDecimalPoint(String mantisse, int exponentIndex)
    {
        String digits;
        String exponentText;
        
    exponentText = mantisse.substring(exponentIndex+1);
    digits = mantisse.substring(0,exponentIndex);
    // parseInt accepts a leading minus, so negative exponents parse directly.
    int exponent = Integer.parseInt(exponentText);
    int lengthDec = 0;
    
    // decimal point
    
    int pointIndex = digits.indexOf('.');
    if (pointIndex >0)
        {
        lengthDec = digits.length()-pointIndex-1;
        String left = digits.substring(0,pointIndex);
        String right = digits.substring(pointIndex+1);
        digits  = left+right;
        
        exponent = exponent-lengthDec;
        }
    
    for(int n = 0; n < exponent; n++) { digits = digits+"0"; }
    for(int n = exponent; n < 0; n++) { digits = "0"+digits; }
            
    if (exponent<0)
    {
        // The point lands -exponent digits from the end; the zeros prepended above guarantee that
        // this index is not negative.
        int newPointIndex = digits.length()+exponent;
        String left = digits.substring(0,newPointIndex);
        String right = digits.substring(newPointIndex);
        digits  = left+"."+right;
    }
    
    digits = digits.trim();
    return digits;
    
    }

}
