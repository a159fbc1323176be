package unnamed;

/**
 * Formats numbers as text. Decimals are cut and never rounded, so 1.239 with 2 decimals gives
 * "1.23".
 */
public class NumberFormatter
{

  /**
   * This flag is shared by every caller. When false, leading zeros of the integer part become
   * spaces and the last digit is kept, so "007.5" gives "  7.5".
   */
  public static boolean keepZeros = false; // False par défaut


public static final String formatDouble(double d)
    {
 // Double.toString switches to exponent form below 1e-3 and from 1e7. formatDecimals expands that
 // form first.
 String valeur = ""+d;
 String f = formatDecimals(valeur, 2);
 return f;
    }
    
public static final String formatInt(int i, int length)
    {
        String s = ""+i;
        String x = padLeft(s,0,length);
        return x;
    }
    
public static final String padLeft
            (String s, int precision, int length)
    {

    StringBuffer buffer = new StringBuffer();
    String f;
    // trim drops the spaces left by zero stripping before the padding is added. Text longer than
    // length is never cut.
    f = formatDecimals(s, precision).trim();
    int i = length - f.length();
    for(int j = 0; j < i; j++) buffer.append(" ");
    buffer.append(f);
    return buffer.toString();
    }

public static final String formatDecimals(String s, int decimals)
    {
    String s1;
    
    
    int exp = Math.max(s.indexOf('e'),s.indexOf('E'));
    if (exp>-1) s = shiftDecimalPoint(s,exp);
    
    int ind = s.lastIndexOf('.');
    if (ind != -1)
        {
        String leftPad = "";
        String s3 = s.substring(0, ind);
        String s4;
        if (decimals > 0)
            {
        if ((ind + decimals + 1) < s.length())
                s4 = s.substring(ind, ind + decimals + 1);
            else
                s4 = s.substring(ind);
            }
        else
            {
            s4 = "";
            }
        // Pads the decimals with zeros, so "2.5" with 2 decimals gives ".50".
        for(; s4.length() < decimals + 1; s4 = s4 + "0");
        if (decimals == 0) s4 = "";
        
        if (!keepZeros)
            {
             char[] listeChar = s3.toCharArray();
            // il faut remplacer les zéros par des espaces
            int i = 0;
            // The loop stops one character short of the end, so a zero integer part still shows as
            // "0".
            while (i < listeChar.length-1 && (listeChar[i] == '0' || listeChar[i] == ' '))
                {
                if (listeChar[i] == '0') listeChar[i] = ' ';
                if (listeChar[i+1] == '.' && listeChar[i] == ' ') listeChar[i] = '0';
                i++;
                }
            s3 = new String(listeChar);
            }
        s1 = s3 + s4;
        }
    else
        {
        String s2;
        // With no point in the text, this builds "." plus zeros, e.g. ".00" for 2 decimals, and
        // nothing when decimals is 0.
        for(s2 = "."; s2.length() < decimals + 1; s2 = s2 + "0");
        if (decimals == 0) s2 = "";
        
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

        s1 = s + s2;
        }
    return s1;
    }

/**
 * Rewrites "mEn" without the exponent. For "1.5E-4" the digits are "15" and the exponent becomes
 * -5. That gives "0000015", with the point placed 5 from the end: "00.00015". "1.5E10" gives
 * "15000000000".
 */
private static final String shiftDecimalPoint(String mantisse, int ind)
    {
        String s1;
        String s2;
        
    s2 = mantisse.substring(ind+1);
    s1 = mantisse.substring(0,ind);
    int i = Integer.parseInt(s2);
    int lengthDec = 0;
    
    // decimal point
    
    int id = s1.indexOf('.');
    if (id >0)
        {
        lengthDec = s1.length()-id-1;
        String sL = s1.substring(0,id);
        String sR = s1.substring(id+1);
        s1  = sL+sR;
        
        i = i-lengthDec;
        }
    
    for(int n = 0; n < i; n++) { s1 = s1+"0"; }
    for(int n = i; n < 0; n++) { s1 = "0"+s1; }
            
    if (i<0)
    {
        int K = s1.length()+i;
        String sL = s1.substring(0,K);
        String sR = s1.substring(K);
        s1  = sL+"."+sR;
    }
    
    s1 = s1.trim();
    return s1;
    
    }

}
