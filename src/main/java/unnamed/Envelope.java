package unnamed;

import java.io.Serializable;

/**
 * Axis-aligned rectangle in world units: (x,y) is the lower-left corner. An envelope made with no
 * arguments is empty until the first point or box is included, which then replaces it; its size
 * stays 0x0 meanwhile. Every comparison includes the edges, so zero-size point boxes work.
 */
public class Envelope implements Serializable {
  public double x;
  public double y;
  public double width;
  public double height;
  private boolean empty = false;

  public Envelope() {
    empty = true;
  }

  public Envelope(double x, double y, double width, double height) {
    set(x, y, width, height);
  }

  public Envelope(Envelope envelope) {
    this(envelope.x, envelope.y, envelope.width, envelope.height);
    empty = envelope.empty;
  }

  public void set(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    empty = false;
  }

  public void setBounds(double x, double y, double width, double height) {
    set(x, y, width, height);
  }

  public void expandToInclude(GeoPoint point) {
    include(new Envelope(point.x, point.y, 0, 0));
  }

  public void addPoint(GeoPoint point) {
    expandToInclude(point);
  }

  /**
   * Grows this envelope in place to cover the other one. An empty or null argument changes
   * nothing.
   */
  public void include(Envelope other) {
    if (other == null || other.empty) return;
    if (empty) {
      set(other.x, other.y, other.width, other.height);
      return;
    }
    double maxX = Math.max(x + width, other.x + other.width);
    double maxY = Math.max(y + height, other.y + other.height);
    x = Math.min(x, other.x);
    y = Math.min(y, other.y);
    width = maxX - x;
    height = maxY - y;
  }

  public void union(Envelope other) {
    include(other);
  }

  /**
   * True when the other envelope lies inside this one.
   */
  public boolean contains(Envelope other) {
    return !empty && other.x >= x && other.y >= y
        && other.x + other.width <= x + width && other.y + other.height <= y + height;
  }

  public boolean contains(GeoPoint point) {
    return !empty && point.x >= x && point.y >= y && point.x <= x + width && point.y <= y + height;
  }

  public boolean containsPoint(GeoPoint point) {
    return contains(point);
  }

  public boolean intersects(Envelope other) {
    return !empty && !other.empty && other.x <= x + width && other.x + other.width >= x
        && other.y <= y + height && other.y + other.height >= y;
  }

  public boolean overlaps(Envelope other) {
    return intersects(other);
  }

  /**
   * The common part of both envelopes, or null when they are disjoint.
   */
  public Envelope intersection(Envelope other) {
    if (!intersects(other)) return null;
    double minX = Math.max(x, other.x);
    double minY = Math.max(y, other.y);
    return new Envelope(minX, minY, Math.min(x + width, other.x + other.width) - minX,
        Math.min(y + height, other.y + other.height) - minY);
  }

  public String toString() {
    return "Envelope " + x + "," + y + " " + width + "x" + height;
  }
}
