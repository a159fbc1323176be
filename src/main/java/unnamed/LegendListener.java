/*
 * Callback that receives a PointEvent through onLegendChange.
 */
package unnamed;

import java.util.EventListener;

public interface LegendListener extends EventListener {
  public void onLegendChange(PointEvent point);
}
