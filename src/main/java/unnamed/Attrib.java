/*
 * Attribute name, comment and mode; parseMode maps normal, required, not_permitted to 0–2, else 0.
 */
package unnamed;

public class Attrib {

	public String name = "";
	
	public String comment = "";
	
	public int mode = 0;


	public static int parseMode(String str) {
		if (str.equalsIgnoreCase("normal")) return 0;
		if (str.equalsIgnoreCase("required")) return 1;
		if (str.equalsIgnoreCase("not_permitted")) return 2;
		return 0;
	}
	
}
