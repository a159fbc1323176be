/*
 * Subclass of ItemList that adds nothing; it uses the inherited items Vector.
 */
package unnamed;

public class SimpleItemList extends ItemList {
}
