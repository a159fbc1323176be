package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * Base of the map geometries (points, lines, polygons, circles): an id, a visibility flag, the
 * bounds and, for polygons, the further rings as children.
 */
public class Geometry implements Serializable {
  public int id;
  public boolean visible = true;
  public Vector children;
  private Envelope bounds;

  public int getId() {
    return id;
  }

  public boolean hasChildren() {
    return children != null && children.size() > 0;
  }

  public int getNumParts() {
    return hasChildren() ? 1 + children.size() : 1;
  }

  public void setBounds(Envelope bounds) {
    this.bounds = bounds;
  }

  public void expandBounds(double x, double y) {
    if (bounds == null) bounds = new Envelope();
    bounds.include(new Envelope(x, y, 0, 0));
  }

  /**
   * The stored bounds themselves, not a copy: moving them moves the shape's box.
   */
  public Envelope toBounds() {
    return bounds;
  }

  public Envelope getEnvelope() {
    return toBounds();
  }

  public Envelope getBounds() {
    return toBounds();
  }

  public boolean isWithin(Envelope envelope) {
    return envelope.contains(toBounds());
  }

  public boolean intersects(Envelope envelope) {
    return toBounds().intersects(envelope);
  }

  public double getArea() {
    return 0;
  }

  public boolean containsPoint(GeoPoint point) {
    return false;
  }

  public Vector getVertices() {
    return new Vector();
  }

  public Vector getPoints() {
    return getVertices();
  }
}
