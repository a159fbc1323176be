package unnamed;

import java.awt.Color;

/**
 * I am the ColorScale interface. Objects that implement ColorScale are basically
 * color maps that return color values according to the input value.
 */
public interface ColorScale {
    
    public int indexOf(double val);
    /**
     * ColorPicker gives the no-data colour for the no-data value and its single colour for every
     * other.
     */
    public Color colorAt(double val);
    public double[] getRange();
    public void setData(Attribute db);
    public void setClassCount(int classes);
    public int getClassCount();
    public void addListener(EditChangeListener listener);
    public void removeListener(EditChangeListener listener);
    
    
}
