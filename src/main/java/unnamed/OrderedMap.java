/*
 * Keeps a Hashtable for lookup alongside two parallel Vectors that record keys and values in
 * insertion order, so entries can be fetched by key or by position. put keeps the three structures
 * in step, and putting an existing key again removes its old position and appends it at the end.
 * Lookups and updates are synchronized on the map, so the lists and the table change together.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrderedMap
{
    public Hashtable map;
    public Vector valueList;
    public Vector keyList;

    public OrderedMap()
    {
        map = new Hashtable();
        valueList = new Vector();
        keyList = new Vector();
    }

    public final int size()
    {
        return (keyList.size());
    }

    public final synchronized Object valueAt(int index)
    {
        return (valueList.elementAt(index));
    }

    public final synchronized Object keyAt(int index)
    {
        return (keyList.elementAt(index));
    }

    public synchronized Enumeration keyElements()
    {
        return (keyList.elements());
    }

    public synchronized boolean containsKey(Object key)
    {
        return (map.containsKey(key));
    }

    public synchronized Object put(Object key, Object value)
    {
        if (map.containsKey(key))
        {
            // The value is removed at the key's position before the key itself, since removing the
            // key first would lose that index. Example: with keys [a,b,c], put(a, x) gives keys
            // [b,c,a] and returns a's previous value.
            valueList.removeElementAt(keyList.indexOf(key));
            keyList.removeElement(key);
        }
        valueList.addElement(value);
        keyList.addElement(key);
        return(map.put(key, value));
    }

    public synchronized Object get(Object key)
    {
        return(map.get(key));
    }

    public synchronized Object clone()
    {
        OrderedMap copy = new OrderedMap();
        // Vector and Hashtable clones are shallow: the copy has its own lists and table but shares
        // the key and value objects.
        copy.valueList = (Vector)this.valueList.clone();
        copy.keyList = (Vector)this.keyList.clone();
        copy.map = (Hashtable)this.map.clone();
        return(copy);
    }

    public String toString()
    {
        String str = "";
        str += "hash: "+map.toString()+"\n";
        str += "vect: "+valueList.toString()+"\n";
        str += "vectKeys: "+keyList.toString();
        return(str);
    }
}
