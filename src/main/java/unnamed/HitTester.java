package unnamed;

/**
 * Tests a world point against the geometry shown in a view.
 */
public interface HitTester
{
  /**
   * point is in world coordinates. view supplies the viewport and scale in effect.
   */
  public abstract int hitTest(GeoPoint point, MapView view);
}
