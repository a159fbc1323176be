/*
 * Event listener interface with one callback, onSelect, receiving a ScaleEvent.
 */
package unnamed;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
  
  public void onSelect(ScaleEvent e);
  
}
