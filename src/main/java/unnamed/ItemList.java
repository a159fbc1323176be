/*
 * Holds GpsRecord entries in a public Vector, in insertion order.
 */
package unnamed;

import java.util.Vector;

// class ItemList
public class ItemList {
	public Vector items = new Vector();
	
	public void addItem(GpsRecord item) {
		items.addElement(item);
	}
}
