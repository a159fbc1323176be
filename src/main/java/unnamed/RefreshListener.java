/*
 * Callback that receives a RefreshEvent through highlightChanged.
 */
package unnamed;

import java.util.EventListener;

public interface RefreshListener extends EventListener {
  public void highlightChanged(RefreshEvent e);
}
