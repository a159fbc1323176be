/*
 * Exercises the geometry core that drawing, picking and export build on. Envelopes grow, intersect
 * and contain; polygons, polylines and circles measure and test containment; a quad tree indexes
 * shapes for point finds and box queries. Data series turn labels into values, an ordered map
 * keeps its key order, and themes format labels and draw point symbols. Each test builds its own
 * objects, and the only shared code is the static square helper used by the quad tree tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The geometry rules the map, the tree and the exports rest on.
 */
public class GeometryTest {

  @Test
  public void emptyEnvelopeIsReplacedByTheFirstIncludeAndPointBoxesCount() {
    // An empty envelope has width 0 and contains no point, not even the origin, so the first
    // addPoint sets x to 10 instead of stretching from (0,0). Including (20,-5,2,2) keeps x at 10,
    // lowers y to -5, and gives width 22 - 10 = 12 and height 5 - (-5) = 10. Including an empty
    // envelope changes nothing.
    Envelope e = new Envelope();
    assertEquals(0, e.width);
    assertFalse(e.contains(new GeoPoint(0, 0)));
    e.addPoint(new GeoPoint(10, 5));
    assertEquals(10, e.x);
    assertEquals(0, e.width);
    assertTrue(e.contains(new GeoPoint(10, 5)));
    e.include(new Envelope(20, -5, 2, 2));
    assertEquals(10, e.x);
    assertEquals(-5, e.y);
    assertEquals(12, e.width);
    assertEquals(10, e.height);
    e.include(new Envelope());
    assertEquals(12, e.width);
    // a circle's bounds do not reach the origin
    assertEquals(8, new GeoCircle(1, 10, 5, 2).getEnvelope().x);
  }

  @Test
  public void intersectionIsNullWhenDisjointAndTouchingCounts() {
    // (11,0,5,5) starts one unit past a's right edge at 10, so there is no intersection.
    // (5,5,10,10) overlaps a on 5..10, giving x 5 and width 5. A zero-size box at the corner
    // (10,10) still counts as touching. (8,8,3,3) reaches 11, so it is not contained.
    Envelope a = new Envelope(0, 0, 10, 10);
    assertNull(a.intersection(new Envelope(11, 0, 5, 5)));
    Envelope i = a.intersection(new Envelope(5, 5, 10, 10));
    assertEquals(5, i.x);
    assertEquals(5, i.width);
    assertTrue(a.intersects(new Envelope(10, 10, 0, 0)));
    assertTrue(a.contains(new Envelope(2, 2, 3, 3)));
    assertFalse(a.contains(new Envelope(8, 8, 3, 3)));
  }

  @Test
  public void closedPolygonAreaPerimeterAndContainsPoint() {
    // A 20 by 10 rectangle closed by repeating its first vertex as the fifth. Its area is 200,
    // compared by absolute value so the winding direction does not matter. Its perimeter is 2 ×
    // (20 + 10) = 60 and its centroid x is 10. The second constructor takes a centroid of (4,6)
    // before the arrays and keeps it.
    GeoPolygon square = new GeoPolygon(1, new double[] { 0, 0, 20, 20, 0 }, new double[] { 0, 10, 10, 0, 0 }, 5);
    assertEquals(200, Math.abs(square.getArea()), 1e-9);
    assertEquals(60, square.getLength(), 1e-9);
    assertTrue(square.containsPoint(new GeoPoint(5, 5)));
    assertFalse(square.containsPoint(new GeoPoint(25, 5)));
    assertEquals(10, square.getCentroid().x, 1e-9);
    // a centroid given with the vertices is kept
    GeoPolygon given = new GeoPolygon(2, 4, 6, square.xs, square.ys, 5);
    assertEquals(4, given.getCentroid().x, 1e-9);
    assertEquals(6, given.getCentroid().y, 1e-9);
  }

  @Test
  public void circleContainsTheSmallerCircleAndShapesReachingInside() {
    // The radius 10 circle holds the radius 2 circle with the same centre, but not the reverse.
    // The inside square spans -1..1 around the centre. Every corner of the away square lies more
    // than 11 units from the centre, so it is outside radius 10.
    GeoCircle big = new GeoCircle(1, 0, 0, 10);
    GeoCircle small = new GeoCircle(2, 0, 0, 2);
    assertTrue(big.containsShape(small));
    assertFalse(small.containsShape(big));
    GeoPolygon inside = new GeoPolygon(3, new double[] { -1, 1, 1, -1 }, new double[] { -1, -1, 1, 1 }, 4);
    GeoPolygon away = new GeoPolygon(4, new double[] { 8, 9, 9, 8 }, new double[] { 8, 8, 9, 9 }, 4);
    assertTrue(big.containsShape(inside));
    assertFalse(big.containsShape(away));
  }

  /**
   * Closed axis-aligned square with its lower left corner at (x,y): five vertices, the last
   * repeating the first.
   */
  static GeoPolygon square(int id, double x, double y, double side) {
    return new GeoPolygon(id, new double[] { x, x + side, x + side, x, x }, new double[] { y, y, y + side, y + side, y }, 5);
  }

  @Test
  public void quadTreeFindsAndQueriesPastEmptyQuadrants() {
    // An empty tree finds nothing and returns no query hits. The three squares span 0..100000 on
    // both axes. A find at (20000,20000) lands where no square lies. The box 80000..85000 reaches
    // none: top starts at 99000 and right only rises to y 1000. The box x 85000..105000, y
    // -1000..19000 holds right alone.
    QuadTree tree = new QuadTree();
    assertNull(tree.find(new GeoPoint(5, 5)));
    assertEquals(0, tree.query(new Envelope(0, 0, 10, 10)).size());
    // quadrant 0 (lower left) stays empty
    GeoPolygon left = square(1, 0, 60000, 1000);
    GeoPolygon top = square(2, 99000, 99000, 1000);
    GeoPolygon right = square(3, 99000, 0, 1000);
    tree.insert(left);
    tree.insert(top);
    tree.insert(right);
    assertSame(top, tree.find(new GeoPoint(99500, 99500)));
    assertSame(left, tree.find(new GeoPoint(500, 60500)));
    assertNull(tree.find(new GeoPoint(20000, 20000)));
    Collection hits = tree.query(new Envelope(80000, 80000, 5000, 5000));
    assertEquals(0, hits.size());
    hits = tree.query(new Envelope(85000, -1000, 20000, 20000));
    assertEquals(1, hits.size());
    assertTrue(hits.contains(right));
    assertEquals(3, tree.query(new Envelope(-1, -1, 200000, 200000)).size());
  }

  @Test
  public void quadTreeTakesManyGeometriesInsideItsBounds() {
    // Squares at i*3000 run from 6000 to 78000, which is 27 squares in all. The box 29500..30500
    // only meets square 10 at 30000..30100, since its neighbours sit at 27000 and 33000.
    QuadTree tree = new QuadTree();
    tree.insert(square(0, 0, 0, 100));
    tree.insert(square(1, 99900, 99900, 100));
    // each further square lies inside the bounds the first two set
    for (int i = 2; i < 27; i++) tree.insert(square(i, i * 3000, i * 3000, 100));
    assertEquals(27, tree.query(new Envelope(0, 0, 100000, 100000)).size());
    assertEquals(1, tree.query(new Envelope(29500, 29500, 1000, 1000)).size());
    assertEquals(10, tree.find(new GeoPoint(30050, 30050)).getId());
  }

  @Test
  public void labelsReadAsValuesAndCountInTheRange() {
    // "12.5" reads as 12.5, and "Chêne" is not numeric, so it reads as noData. After putValue(3,4)
    // and recomputeRange, the minimum is 4, the maximum is 12.5 and one label counts as no data.
    // setNoData(4) then turns 4 into no data, and the minimum rises to 12.5 without another
    // recomputeRange.
    DataSeries series = new DataSeries();
    series.putLabel(1, "12.5");
    series.putLabel(2, "Chêne");
    series.putValue(3, 4);
    assertEquals(12.5, series.getValue(1));
    assertEquals(series.noData, series.getValue(2));
    series.recomputeRange();
    assertEquals(4, series.getMinimum());
    assertEquals(12.5, series.getMaximum());
    assertEquals(1, series.noDataCount);
    series.setNoData(4);
    assertEquals(12.5, series.getMinimum());
  }

  @Test
  public void orderedMapPutAgainKeepsEachValueBesideItsKey() {
    // Putting "b" again replaces its value where it stands: keyList stays [a, b], index 1 becomes
    // "x", and index 0 keeps the same Vector instance.
    OrderedMap map = new OrderedMap();
    Vector first = new Vector();
    map.put("a", first);
    map.put("b", new Vector());
    map.put("b", "x");
    assertEquals("[a, b]", map.keyList.toString());
    assertSame(first, map.valueAt(0));
    assertEquals("x", map.valueAt(1));
  }

  @Test
  public void labelFormatPercentTakesNoField() {
    // %s takes the first field, %% prints a literal percent without consuming a field, and %S
    // takes the second field in upper case. The trailing space of "12 " does not appear in the
    // result.
    Theme theme = new Theme(new ShapeFactory());
    DataSeries a = new DataSeries();
    a.putLabel(0, "12 ");
    DataSeries b = new DataSeries();
    b.putLabel(0, "ha");
    theme.fields = new Attribute[] { a, b };
    theme.format = "%s%% %S";
    assertEquals("12% HA", theme.formatLabel(0));
  }

  @Test
  public void pointThemeDrawsWithTheGivenOutlineAndAPointAddedAfterADraw() {
    // The checks read the colour passed as the second of the two colours 3 px left of the symbol
    // centre, and black at the centre. A point added to the factory after the first draw still
    // appears on the next draw.
    ShapeFactory factory = new ShapeFactory();
    factory.addPoint(new GeoPoint(0, 20, 20));
    LineStyle outline = new LineStyle(false, true, Color.red, Color.blue, 3, false);
    Theme theme = new Theme(factory, new ColorPicker(Color.green), "points", null, null, outline);
    MapView view = new MapView(new Envelope(0, 0, 100, 100), new Rectangle(0, 0, 100, 100));
    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    theme.drawLayer(image.getGraphics(), view);
    int[] p = view.toPixelPoint(20, 20);
    assertEquals(Color.blue.getRGB(), image.getRGB(p[0] - 3, p[1]));
    assertEquals(Color.black.getRGB(), image.getRGB(p[0], p[1]));
    factory.addPoint(new GeoPoint(1, 70, 70));
    theme.drawLayer(image.getGraphics(), view);
    p = view.toPixelPoint(70, 70);
    assertEquals(Color.blue.getRGB(), image.getRGB(p[0] - 3, p[1]));
  }

  @Test
  public void lineIsNearOnlyWithinToleranceOfASegment() {
    // The path runs (0,0), (100,0), (100,100), so its length is 200. (50,4) is 4 from the first
    // segment and (50,6) is 6 from it; (103,50) is 3 from the second segment. (-6,0) lies on the
    // first segment's line but 6 past its end, so distance is measured to the segment, not the
    // infinite line.
    Polyline l = new Polyline(3, new double[] { 0, 100, 100 }, new double[] { 0, 0, 100 }, 3);
    assertEquals(200, l.getLength(), 1e-9);
    assertTrue(l.isNear(new GeoPoint(50, 4), 5));
    assertFalse(l.isNear(new GeoPoint(50, 6), 5));
    assertTrue(l.isNear(new GeoPoint(103, 50), 5));
    assertFalse(l.isNear(new GeoPoint(-6, 0), 5));
  }

}
