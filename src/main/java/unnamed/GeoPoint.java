package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * Representation of a geometric point
 */
public class GeoPoint extends Geometry implements Serializable {
  public double x;
  public double y;

  /**
   * Class constructor
   */
  public GeoPoint() {
    // Defaults to the origin.
    this(0, 0);
  }

  /**
   * Class constructor
   *
   * @param coords coordinate pair as an array
   */
  public GeoPoint(double coords[]) {
    // Only the first two elements are read, so coords needs length 2 or more.
    this(coords[0], coords[1]);
  }

  /**
   * Class constructor
   *
   * @param x point x value
   * @param y point y value
   */
  public GeoPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Class constructor
   *
   * @param id an id
   * @param x  point x value
   * @param y  point y value
   */
  public GeoPoint(int id, double x, double y) {
    this.x = x;
    this.y = y;
    this.id = id;
  }

  /**
   * Class constructor
   *
   * @param point GeoPoint
   */
  public GeoPoint(GeoPoint point) {
    this.x = point.x;
    this.y = point.y;
    this.id = point.id;
  }

  public void set(double x, double y) {
    this.x = x;
    this.y = y;
    // Bounds become a zero-size envelope at the new position.
    setBounds(new Envelope(x, y, 0, 0));
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getArea() {
    return 0;
  }

  /**
   * Return the distance from this point to another point
   */
  public double distanceTo(GeoPoint point) {
    return Math.sqrt(((point.x - x) * (point.x - x)) +
        (((point.y - y)) * ((point.y - y))));
  }

  public String toString() {
    return "GeoPoint " + x + "," + y;
  }

  /**
   * A point contains only an equal point
   */
  public boolean containsPoint(GeoPoint geoPoint) {
    // Exact double comparison, so 0.1+0.2 does not contain 0.3.
    return equals(geoPoint);
  }

  /**
   * Tests whether this geometry is equal to argument
   */
  public boolean isEqualTo(Geometry geometry){
    if (geometry instanceof GeoPoint) {
      return ((((GeoPoint) geometry).x == x) &&
         (((GeoPoint) geometry).y == y));
    }

    // For any other geometry, equality means that geometry contains this point.
    return geometry.containsPoint(this);
  }

  public Envelope toBounds(){
    return new Envelope(this.x, this.y, 0, 0);
  }

  public Vector getVertices(){
    Vector vertexList = new Vector();
    // A copy, so edits to the list leave this point unchanged.
    vertexList.addElement(new GeoPoint(this));

    return vertexList;
  }

  public boolean equals(Object obj){
    if (!(obj instanceof GeoPoint)){
      return false;
    }

    // The id is ignored. 0.0 equals -0.0, and NaN never equals anything.
    return ((((GeoPoint) obj).x == x) &&
       (((GeoPoint) obj).y == y));
  }
}
