package unnamed;

import java.awt.Polygon;
import java.util.Vector;

/**
 * Representation class for geometric polygons
 * <p/>
 * <p>
 * Vertices are kept as parallel x and y arrays and, optionally, as a Vector
 * of GeoPoints so they can be returned directly via getVertices().
 * </p>
 */
public class GeoPolygon extends Geometry {
  /**
   * Controls whether the vertex Vector gets created
   */
  private boolean keepVertexList = true;

  /**
   * Polygon centroid X coordinate
   */
  private double centroidX;

  /**
   * Polygon centroid Y coordinate
   */
  private double centroidY;

  /**
   * Polygon vertices as x values
   */
  public double xs[];

  /**
   * Polygon vertices as y values
   */
  public double ys[];

  /**
   * Number of points in polygon
   */
  public int numPoints;

  /**
   * Polygon area
   */
  private double area;

  /**
   * Indicates whether polygon area is current
   */
  private boolean areaValid;

  /**
   * Indicates whether centroid is current
   */
  private boolean centroidValid;

  /**
   * Vector of polygon vertices as GeoPoints stored here for easy direct access
   */
  private Vector vertexList = null;

  private boolean pending = false;

  /**
   * Constructs an empty polygon. Call #addPoint() to populate.
   */
  public GeoPolygon() {
    // Field initializers run before this body, so keepVertexList already holds its value here.
    if (keepVertexList) {
      vertexList = new Vector();
    }

    // Initialize bounding box
    setBounds(new Envelope());
  }

  /**
   * Construct a polygon from a series of x,y coordinates
   *
   * @param id an id
   * @param cx x value of reported centroid
   * @param cy y value of reported centroid
   * @param x  polygon point x values
   * @param y  polygon point y values
   * @param n  number of valid points in passed arrays
   */
  public GeoPolygon(int id, double cx, double cy, double x[], double y[],
                    int n) {
    if (keepVertexList) {
      vertexList = new Vector();
    }

    super.id = id;

    // Initialize arrays
    xs = new double[n];
    ys = new double[n];

    // The arrays are sized to exactly n, so n must not exceed the length of x or y, or arraycopy
    // throws.
    numPoints = n;

    // Copy points over, adding each as a GeoPoint object
    // as well to the list of vertices
    System.arraycopy(x, 0, xs, 0, n);
    System.arraycopy(y, 0, ys, 0, n);

    // Initialize bounding box
    setBounds(new Envelope());

    // Compute bounds as we store verts
    for (int i = 0; i < n; i++) {
      // Bounds are grown from the same values just copied, so the box covers exactly the first n
      // points.
      expandBounds(x[i], y[i]);

      if (keepVertexList) {
        vertexList.addElement(new GeoPoint(x[i], y[i]));
      }
    }

    // Compute our area but defer computing centroid. This should give us
    // useful values in case the passed-in centroid is invalid.
    computeArea();

    // If the calling constructor supplied valid centroid values, use them.
    // Otherwise, compute the centroid ourselves.
    if ((cx != Integer.MAX_VALUE) && (cy != Integer.MAX_VALUE)) {
      // Integer.MAX_VALUE in either coordinate means no centroid was supplied. A supplied pair is
      // stored as given.
      centroidX = cx;
      centroidY = cy;
      centroidValid = true;
    } else {
      computeCentroid();
    }
  }

  /**
   * Construct a polygon from a series of x,y coordinates. The centroid
   * is computed.
   *
   * @param id an id
   * @param x  polygon point x values
   * @param y  polygon point y values
   * @param n  number of valid points in passed arrays
   */
  public GeoPolygon(int id, double x[], double y[], int n) {
    // Passes the sentinel pair so the centroid is computed from the vertices.
    this(id, Integer.MAX_VALUE, Integer.MAX_VALUE, x, y, n);
  }

  /**
   * Construct a polygon from an array of vertices
   *
   * @param id  an id
   * @param gpv array of GeoPoint objects for polygon's vertices
   */
  public GeoPolygon(int id, GeoPoint[] gpv) {
    if (keepVertexList) {
      vertexList = new Vector();
    }

    super.id = id;
    xs = new double[gpv.length];
    ys = new double[gpv.length];
    numPoints = gpv.length;

    // Initialize bounding box
    setBounds(new Envelope());

    for (int i = 0; i < numPoints; i++) {
      xs[i] = gpv[i].x;
      ys[i] = gpv[i].y;

      // Compute bounds as we store verts
      expandBounds(xs[i], ys[i]);

      if (keepVertexList) {
        vertexList.addElement(new GeoPoint(xs[i], ys[i]));
      }
    }

    // Compute our area and centroid.
    computeArea();
    computeCentroid();
  }

  /**
   * Constructor that takes an existing GeoPolygon and creates a copy of it.
   *
   * @param gp a GeoPolygon object
   */
  public GeoPolygon(GeoPolygon gp) {
    // Coordinates are copied into fresh arrays of length numPoints. The source centroid is passed
    // on unless it equals the sentinel.
    this(gp.id, gp.centroidX, gp.centroidY, gp.xs, gp.ys,
        gp.numPoints);
  }

  /**
   * Adds a new point to this polygon. It is added as an x,y coordinate
   * and also as a GeoPoint object to the vertex list.
   */
  public void addPoint(double x, double y) {
    // Arrays grow by one slot per call, so n additions copy about n²/2 values (1000 points copy
    // roughly 500,000).
    if (numPoints > 0) {
      // Realloc xs[]
      double lastXs[] = xs;
      xs = new double[numPoints + 1];
      System.arraycopy(lastXs, 0, xs, 0, numPoints);
      lastXs = null;

      // Realloc ys[]
      double lastYs[] = ys;
      ys = new double[numPoints + 1];
      System.arraycopy(lastYs, 0, ys, 0, numPoints);
      lastYs = null;
    } else {
      xs = new double[1];
      ys = new double[1];
    }

    // Incremented first so the new point lands at index numPoints - 1.
    numPoints++;

    // Store values in array as well as list
    xs[numPoints - 1] = x;
    ys[numPoints - 1] = y;

    if (keepVertexList) {
      vertexList.addElement(new GeoPoint(x, y));
    }

    // Compute our bounds.
    expandBounds(x, y);

    // Invalidate the centroid and area.
    centroidValid = false;
    // Area and centroid are recomputed lazily by their getters.
    areaValid = false;
  }

  /**
   * Adds a point given as a GeoPoint.
   */
  public void addPoint(GeoPoint point) {
    addPoint(point.x, point.y);
  }

  /**
   * Rebuilds the bounds and the vertex list from the coordinate arrays.
   */
  public void reset() {
    // Call after editing the public xs, ys or numPoints directly. numPoints must not exceed either
    // array length.
    centroidValid = false;
    areaValid = false;

    // Clear bounding box.
    setBounds(new Envelope());

    if (keepVertexList) {
      vertexList = new Vector();
    }

    // Add any vertices back in (this will (re)compute bounds).
    for (int i = 0; i < numPoints; i++) {
      expandBounds(xs[i], ys[i]);

      if (keepVertexList) {
        vertexList.addElement(new GeoPoint(xs[i], ys[i]));
      }
    }
  }

  /**
   * @return a copy of this object as a Polygon for use with awt drawing
   */
  public Polygon toPolygon() {
    int x[] = new int[numPoints];
    int y[] = new int[numPoints];

    // Copy x and y values into new int arrays for use with Polygon
    for (int i = 0; i < numPoints; i++) {
      // The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
      x[i] = (int) xs[i];
      y[i] = (int) ys[i];
    }

    return (new Polygon(x, y, numPoints));
  }

  /**
   * Returns the id associated with this polygon
   */
  public int getId() {
    return super.id;
  }

  /**
   * Returns the polygon's area, computing it first if it is not current.
   */
  public double getArea() {
    if (!areaValid) {
      computeArea();
    }

    return area;
  }

  /**
   * Computes path length
   */
  public double getLength() {
    double slen = 0;

    // Only edges i to i+1 are summed. The closing edge counts only if the last vertex repeats the
    // first.
    for (int i = 0; i < (numPoints - 1); i++) {
      slen += Math.sqrt(((((xs[i]) - (xs[i + 1])) * ((xs[i]) - (xs[i + 1])))) +
          (((ys[i]) - ((ys[i + 1]))) * ((ys[i]) - (ys[i + 1]))));
    }

    return slen;
  }

  /**
   * Returns the polygon's centroid
   */
  public GeoPoint getCentroid() {
    if (!centroidValid) {
      computeCentroid();
    }

    return new GeoPoint(centroidX, centroidY);
  }

  /**
   * Returns a vector of this object's vertices as GeoPoint objects
   */
  public final Vector getVertices() {
    // Returns the live list. Changes to it do not reach xs and ys.
    if (keepVertexList) {
      return vertexList;
    } else {
      // Reconstruct the Vector so we can return it
      Vector vertexList = new Vector(numPoints);

      for (int i = 0; i < (numPoints); i++) {
        vertexList.addElement(new GeoPoint(xs[i], ys[i]));
      }

      return vertexList;
    }
  }

  /**
   * Tests equality based on object id and xy vertices
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof GeoPolygon)) {
      return false;
    }

    GeoPolygon gp = (GeoPolygon) obj;

    if (gp.getId() != getId()) {
      return false;
    } else {
      return sameVertices(gp);
    }
  }

  /**
   * Tests whether both polygons have as many vertices and every vertex of
   * this polygon is also found in the other one
   */
  public boolean sameVertices(GeoPolygon gp) {
    // Order is ignored, and one vertex of gp may match several here, so {A,A,B} and {A,B,B}
    // compare equal.
    int contains = 0;
    Vector current;
    Vector other;

    current = getVertices();
    other = gp.getVertices();

    Object point;

    // Make sure we're not wasting our time with a size mismatch.
    if (current.size() != other.size()) {
      return false;
    }

    // Iterate through the vertices of the current
    // polygon and compare to other polygon's vertices.
    for (int i = 0; i < current.size(); i++) {
      point = current.elementAt(i);

      for (int j = 0; j < other.size(); j++) {
        if ((point.equals((other.elementAt(j))))) {
          contains++;
          break;
        }
      }
    }

    if (contains == current.size()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true if the turns along the vertices are mostly clockwise.
   */
  public boolean isClockwise() {
    // Each step takes the cross product of two consecutive edges, wrapping with %. With y up, a
    // negative value is a clockwise turn. A tie or fewer than 3 points gives false.
    int count = 0;

    if (numPoints < 3) {
      return false;
    }

    for (int i = 0; i < numPoints; i++) {
      double det = (xs[((i + 1) % numPoints)] - xs[i])
          * (ys[((i + 2) % numPoints)] - ys[((i + 1) % numPoints)])
          - (ys[((i + 1) % numPoints)] - ys[i])
          * (xs[((i + 2) % numPoints)] - xs[((i + 1) % numPoints)]);

      if (det < 0) {
        count--;
      } else if (det > 0) {
        count++;
      }
    }

    if (count > 0) {
      return false;
    }

    if (count < 0) {
      return true;
    }

    return false;
  }

  /**
   * Computes the area of this polygon
   */
  private void computeArea() {
    // Get bounds and calculate a translation factor to apply to each point
    Envelope b = toBounds();
    // Shifting by the bounds origin keeps the products small. Over a closed ring the y shift adds
    // dx*yShift terms that sum to zero.
    double xShift = 0 - b.x;
    double yShift = 0 - b.y;

    double area = 0;

    // Signed trapezoid sum over edges i to i+1. It needs the first vertex repeated at the end.
    // (0,0),(0,1),(1,1),(1,0),(0,0) gives +1, since only edge (0,1)-(1,1) adds 1*1.
    for (int i = 0; i < (numPoints - 1); i++) {
      area += (xs[(i + 1)] + xShift - (xs[i] + xShift)) *
          ((ys[(i + 1)] + yShift + (ys[i] + yShift)) / 2);
    }

    this.area = area;
    areaValid = true;
  }

  /**
   * Compute the centroid of the polygon
   */
  public void computeCentroid() {
    // Get bounds and calculate a translation factor to apply to each point
    Envelope b = toBounds();
    double xShift = 0 - b.x;
    double yShift = 0 - b.y;

    // Make sure we've computed our area
    if (!areaValid) {
      computeArea();
    }

    // A zero area would divide by zero below, so the bounding-box centre is used instead.
    if (area == 0) {
      // Without an area, choose the centroid of the bounding box.
      centroidX = b.x + b.width / 2;
      centroidY = b.y + b.height / 2;
    } else {
      // Handle the usual case of a legit computed area
      double areaX = 0;
      double areaY = 0;

      // Translate on computation and then translate back
      for (int i = 0; i < (numPoints - 1); i++) {
        double xi = xs[i] + xShift;
        double xi1 = xs[(i + 1)] + xShift;
        double yi = ys[i] + yShift;
        double yi1 = ys[(i + 1)] + yShift;

        // For the unit square above, only edge (1,1)-(1,0) adds to areaX: 1*3/6 = 0.5. Likewise
        // areaY gets 0.5, giving centroid (0.5,0.5).
        areaX += ((yi - yi1) * (Math.pow(xi, 2) + (xi * xi1) +
            Math.pow(xi1, 2))) / (6 * area);
        areaY += ((xi1 - xi) * (Math.pow(yi, 2) + (yi * yi1) +
            Math.pow(yi1, 2))) / (6 * area);
      }

      // Undo the translation applied to each vertex.
      centroidX = areaX - xShift;
      centroidY = areaY - yShift;
    }
  }

  /**
   * Returns true if the passed point is contained by this polygon
   * or by one of its child polygons
   */
  public boolean containsPoint(GeoPoint point) {
    // Test for bounds containment first
    if (toBounds().containsPoint(point)) {
      double m = 0;
      int crossCount = 0;

      // Ray cast toward +x with the even-odd rule, over edges i to i+1 only.
      for (int i = 0; i < (numPoints - 1); i++) {
        // Skip edges ending at the point's y value.
        if (point.y != ys[i + 1]) {
          if ((point.y <= Math.max(ys[i], ys[i + 1])) &&
              (point.y >= Math.min(ys[i], ys[i + 1])) &&
              ((xs[i] < point.x) && (xs[i + 1] < point.x)) == false) {
            // Both ends are at or right of the point and the edge spans its y, so it must cross
            // the ray.
            if ((xs[i] >= point.x) && (xs[i + 1] >= point.x)) {
              crossCount++;
            } else {
              if (xs[i] > xs[i + 1]) {
                // Edges reaching here have ys[i] != ys[i+1]: equal-y edges either fail the range
                // test or were skipped above. Both branches give the same dx/dy.
                m = (xs[i] - xs[i + 1]) / (ys[i] - ys[i + 1]);
              } else {
                m = (xs[i + 1] - xs[i]) / (ys[i + 1] - ys[i]);
              }

              // t is the edge's x at y = 0, so crossX is where the edge meets the ray's y.
              double t = xs[i] - (m * ys[i]);
              double crossX = (m * point.y) + t;

              if ((crossX <= Math.max(xs[i], xs[i + 1])) &&
                  (crossX >= Math.min(xs[i], xs[i + 1])) &&
                  (crossX >= point.x)) {
                crossCount++;
              }
            }
          }
        }
      }

      // The point is in the polygon if the crossCount is
      // odd based on the even-odd rule.
      if ((crossCount != 0) && ((crossCount % 2) == 1)) {
        return true;
      }
    }

    // Test the child polygons.
    if (hasChildren()) {
      // A point inside any child counts as inside, even outside this polygon's bounds. Children
      // must be GeoPolygons.
      for (int i = 0; i < children.size(); i++) {
        if (((GeoPolygon) children.elementAt(i)).containsPoint(point)) {
          return true;
        }
      }
    }

    return false;
  }

  public String toString() {
    // Output looks like "GeoPolygon : [id 3] {0.0,0.0} {1.0,0.0} ".
    StringBuffer pbuf = new StringBuffer();

    // Locate polygons by id
    pbuf.append("GeoPolygon : [id ");
    pbuf.append(super.id);
    pbuf.append("] ");

    for (int i = 0; i < numPoints; i++) {
      pbuf.append("{");
      pbuf.append(xs[i]);
      pbuf.append(",");
      pbuf.append(ys[i]);
      pbuf.append("} ");
    }

    return pbuf.toString();
  }
}
