package unnamed;

import java.util.Vector;

/**
* NOM: Feature
* DESCRIPTION: Entité géographique
*/
public class Feature {
	public String name;
	public String label;
	// 0 : point, 1 : ligne, 2 : surface
	public int type = 0;
	/**
	 * Settings in the order the dictionary lists them.
	 */
	public Vector items;

	public Feature() {
		items = new Vector();
	}

	/**
	* ajouter un item
	*/
	public void addItem(Attrib item) {
		items.addElement(item);
	}
}
