package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The geometry rules the map, the tree and the exports rest on.
 */
public class GeometryTest {

  @Test
  public void emptyEnvelopeIsReplacedByTheFirstIncludeAndPointBoxesCount() {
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
    GeoPolygon square = new GeoPolygon(1, new double[] { 0, 0, 20, 20, 0 }, new double[] { 0, 10, 10, 0, 0 }, 5);
    assertEquals(200, Math.abs(square.getArea()), 1e-9);
    assertEquals(60, square.getLength(), 1e-9);
    assertTrue(square.containsPoint(new GeoPoint(5, 5)));
    assertFalse(square.containsPoint(new GeoPoint(25, 5)));
    assertEquals(10, square.getCentroid().x, 1e-9);
  }

  @Test
  public void lineIsNearOnlyWithinToleranceOfASegment() {
    Polyline l = new Polyline(3, new double[] { 0, 100, 100 }, new double[] { 0, 0, 100 }, 3);
    assertEquals(200, l.getLength(), 1e-9);
    assertTrue(l.isNear(new GeoPoint(50, 4), 5));
    assertFalse(l.isNear(new GeoPoint(50, 6), 5));
    assertTrue(l.isNear(new GeoPoint(103, 50), 5));
    assertFalse(l.isNear(new GeoPoint(-6, 0), 5));
  }
}
