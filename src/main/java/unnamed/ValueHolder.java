/*
 * Holds one int value and calls highlightChanged on its refresh listeners when a different value
 * is set. Setting the same value fires nothing.
 */
package unnamed;

import java.awt.Component;
import java.util.Vector;

public class ValueHolder extends Component
{
  /**
   * Assigning this field directly skips notification, because only setValue fires.
   */
  public int value;
  public Vector listeners = new Vector();

  public ValueHolder()
  {
    // -1 until the first selection: nothing is highlighted, and a first hit on index 0 still fires.
    value = -1;
  }

  public void setValue(int value)
  {
    if (this.value!=value)
    {
      this.value = value;
      fireValueChanged();
    }
  }

  public synchronized void addListener(RefreshListener refreshListener)
  {
    listeners.addElement(refreshListener);
  }

  public synchronized void removeListener(RefreshListener refreshListener)
  {
    listeners.removeElement(refreshListener);
  }

  public void fireValueChanged()
  {
    RefreshEvent refreshEvent = new RefreshEvent(this, value);
    Vector listenerListCopy;
    synchronized (this)
    {
      // Cloning under the lock lets listeners add or remove themselves during notification without
      // disturbing this loop.
      listenerListCopy = (Vector)listeners.clone();
    }
    for (int i=0; i<listenerListCopy.size(); i++)
      ((RefreshListener)listenerListCopy.elementAt(i)).highlightChanged(refreshEvent);
  }

}
