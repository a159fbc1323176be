/*
 * Text attribute with a length limit, default 50, and default text.
 */
package unnamed;

public class TextSetting extends Attrib {

	public int maxLength = 50;
	
	public String defaultText = "";
}
