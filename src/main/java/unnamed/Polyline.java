package unnamed;

/**
 * An open line on the map: the vertices of a GeoPolygon with no closing edge implied.
 */
public class Polyline extends GeoPolygon {

  public Polyline() {
    super();
  }

  public Polyline(int id, double[] x, double[] y, int n) {
    super(id, x, y, n);
  }

  /**
   * True when some segment i to i+1 passes closer than tolerance to the point.
   */
  public boolean isNear(GeoPoint point, double tolerance) {
    for (int i = 0; i < numPoints - 1; i++) {
      double dx = xs[i + 1] - xs[i];
      double dy = ys[i + 1] - ys[i];
      double length2 = dx * dx + dy * dy;
      double t = length2 == 0 ? 0 : ((point.x - xs[i]) * dx + (point.y - ys[i]) * dy) / length2;
      t = Math.max(0, Math.min(1, t));
      double ex = xs[i] + t * dx - point.x;
      double ey = ys[i] + t * dy - point.y;
      if (Math.sqrt(ex * ex + ey * ey) < tolerance) return true;
    }
    return false;
  }
}
