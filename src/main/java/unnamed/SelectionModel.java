/*
 * Keeps a list of selected integer keys and sends edit listeners a ZoneEvent holding the current
 * keys after each change. select and deselect fire only when membership actually changes, while
 * setSelected replaces the whole list and always fires. Listeners are notified from a copy of the
 * list taken under the lock.
 */
package unnamed;

import java.awt.Component;
import java.util.Vector;

public class SelectionModel extends Component
{
  public Vector selected = new Vector();
  public Vector listeners = new Vector();

  public void setSelected(int[] keys)
  {
    // Duplicate keys in the array are kept as separate entries, and a later deselect removes only
    // the first one.
    selected = new Vector();
    for (int i=0; i<keys.length; i++)
      selected.addElement(new Integer(keys[i]));
    fireSelectionChanged();
  }

  public final void select(int key)
  {
    if (!selected.contains(new Integer(key)))
    {
      selected.addElement(new Integer(key));
      fireSelectionChanged();
    }
  }

  public final void deselect(int key)
  {
    if (selected.contains(new Integer(key)))
    {
      selected.removeElement(new Integer(key));
      fireSelectionChanged();
    }
  }

  public void toggle(int key)
  {
    if (isSelected(key))
      deselect(key);
    else
      select(key);
  }

  public boolean isSelected(int key)
  {
    if (selected.contains(new Integer(key)))
      return true;
    return false;
  }

  public int[] getSelected()
  {
    int intArray[] = new int[selected.size()];
    for (int i=0; i<selected.size(); i++)
      intArray[i] = ((Integer)selected.elementAt(i)).intValue();
    return intArray;
  }

  public void fireSelectionChanged()
  {
    ZoneEvent zoneEvent = new ZoneEvent(this, getSelected());
    Vector listenerListCopy;
    synchronized (this)
    {
      listenerListCopy = (Vector)listeners.clone();
    }
    for (int i=0; i<listenerListCopy.size(); i++)
      ((EditListener)listenerListCopy.elementAt(i)).onRefresh(zoneEvent);
  }

}
