/*
 * Id-keyed table of numeric values or text labels with a minimum, a maximum and a no-data count
 * kept alongside. putValue updates those statistics incrementally and only widens the range.
 * setNoData and recomputeRange rebuild them from every stored entry. Reads go through getValue,
 * which parses whatever is stored and maps unparsable entries and missing ids to the no-data
 * sentinel.
 */
package unnamed;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps element ids to data values and keeps track of their minimum,
 * maximum and the number of no-data entries.
 */
public class DataSeries implements Attribute, Serializable {
    
    public String name = "Unknown";
    private int decimals = 2;
    
    /**
     * The bounds start inverted so the first real value becomes both of them; until then, minimum
     * exceeds maximum.
     */
    public double minimum = Double.POSITIVE_INFINITY;
    public double maximum = Double.NEGATIVE_INFINITY;
    
    /**
     * Integer id to a Double stored by putValue or a String stored by putLabel.
     */
    public Hashtable values;
    
    public double noData = -99999.0;
    public int noDataCount = 0;
    
    public DataSeries() {
        this.values = new Hashtable();
    }
    
    
    /**
     * Resets to the largest finite bounds rather than to infinities, so a series holding only
     * no-data entries reports minimum Double.MAX_VALUE and maximum -Double.MAX_VALUE.
     */
    public void recomputeRange() {
        this.minimum = Double.MAX_VALUE;
        this.maximum = -Double.MAX_VALUE;
        this.noDataCount = 0;
        double val;
        // Each entry is read as getValue reads it, so labels count too.
        for(Enumeration e = this.values.keys(); e.hasMoreElements();) {
            if ((val = getValue(((Integer) e.nextElement()).intValue())) != this.noData) {
                this.minimum = Math.min(val, this.minimum);
                this.maximum = Math.max(val, this.maximum);
            } else {
                this.noDataCount++;
            }
        }
        
    }
    
    
    /**
     * Changing the sentinel changes which entries count as no-data, so the statistics are rebuilt.
     */
    public void setNoData(double value) {
        this.noData = value;
        this.recomputeRange();
    }
    
    public double getNoData() {
        return this.noData;
    }
    
    /**
     * Overwriting an id never shrinks the range. The count is corrected for the replaced value:
     * putting no-data over no-data increments and then decrements it, leaving it unchanged.
     * Returns the previous value, or the sentinel for a new id.
     */
    public double putValue(int id, double val) {
        if (val != this.noData) {
            minimum = Math.min(val, this.minimum);
            maximum = Math.max(val, this.maximum);
        } else {
            this.noDataCount++;
        }
        
        Double prevVal = (Double) values.put(new Integer(id), new Double(val));
        if (prevVal != null) {
            if (prevVal.doubleValue() == this.noData) {
                this.noDataCount--;
            }
            return prevVal.doubleValue();
        }
        return this.noData;
    }
    
    /**
     * Leaves minimum, maximum and noDataCount untouched; numeric labels enter them only after
     * recomputeRange. Forces zero decimals.
     */
    public String putLabel(int id, String label) {
        setDecimals(0);
        return (String) values.put(new Integer(id), label);
    }
    
    
    public String getName() {
        return this.name;
    }
    
    
    public double getValue(int id) {
        
        // With an empty table, each id maps to itself, e.g. getValue(7) gives 7.0.
        if (values.isEmpty()) {
            return id;
        }
        
        // Labels share the table: a label is read as a number, and other text gives no-data.
        try {
            Object val = values.get(new Integer(id));
            if (val != null) {
                // A stored Double prints and parses back to the same number; a label such as "12"
                // yields 12.0.
                return Double.parseDouble(val.toString());
            }
        } catch (NumberFormatException nfe) {
            return this.noData;
        }
        
        return this.noData;
        
    }
    
    public double getMinimum() {
        return this.minimum;
    }
    public double getMaximum() {
        return this.maximum;
    }
    
    public int count() {
        return this.values.size();
    }
    
    public String getLabel(int id) {
        
        Object val = values.get(new Integer(id));
        
        if (val != null) {
        	return val.toString();
        }
        
        // A missing id gives a single space rather than an empty string.
        return " ";
        
    }
    
    
    public Enumeration keys() {
        return this.values.keys();
    }
    
    
    public String toString() {
        return this.name;
    }
    
    
    public int getDecimals() {
        return this.decimals;
    }
    
    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }
    
    
}
