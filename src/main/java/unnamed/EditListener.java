/*
 * Callback that receives a ZoneEvent through onRefresh.
 */
package unnamed;

import java.util.EventListener;

public interface EditListener extends EventListener {
  public void onRefresh(ZoneEvent e);
}
