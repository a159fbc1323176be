/*
 * Carries a view's world-units-per-pixel scale to its listeners.
 */
package unnamed;

import java.util.EventObject;

public class ScaleEvent extends EventObject
{
  public double scale;

  public ScaleEvent(MapView view, double scale)
  {
    super(view);
    this.scale = scale;
  }

}
