/*
 * Callback that receives a ViewEvent through onLegendEvent.
 */
package unnamed;

import java.util.EventListener;

public interface LegendEventListener extends EventListener {
  public void onLegendEvent(ViewEvent e);
}
