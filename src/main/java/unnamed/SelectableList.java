/*
 * List attribute holding items in a Vector, with selectedIndex starting at -1.
 */
package unnamed;

import java.util.Vector;

public class SelectableList extends Attrib {
	
	public Vector items = new Vector();
	
	public int selectedIndex = -1;
}
