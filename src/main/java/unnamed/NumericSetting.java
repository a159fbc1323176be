/*
 * Numeric attribute with decimal places and float minimum, maximum and default.
 */
package unnamed;

public class NumericSetting extends Attrib {
	
	public int decimals = 2;
	
	public float minValue = 0;
	
	public float maxValue = 10000;
	
	public float defaultValue = 0;
}
