/*
 * Keeps geometries in insertion order and grows one bounding envelope as each one is added.
 * Lookups by id, point tests and window queries all scan that list from the start. draw screens
 * each shape against its visibility, the viewport and the context filter, and picks a colour from
 * the context's colour scale. It then hands the shape to drawGeometry, which subclasses replace to
 * change how a shape is rendered.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Polygon;
import java.util.Vector;

/**
 * A layer holding a Vector of geometries and the bounds that cover them. The element ids are the
 * layer's indices.
 */
public class GeometryLayer implements Layer {
  public Vector elements = new Vector();
  public Envelope bounds = new Envelope();
  public boolean cacheable = false;
  public Vector styleListeners = new Vector();

  public GeometryLayer() {
  }

  public GeometryLayer(boolean cacheable) {
    this.cacheable = cacheable;
  }

  public int count() {
    return elements.size();
  }

  public void add(Geometry geometry) {
    elements.addElement(geometry);
    // The layer envelope takes each geometry's bounds as they are at this moment; it is never
    // recomputed afterwards.
    bounds.include(geometry.getEnvelope());
  }

  /**
   * No spatial index is kept, so the flag changes nothing.
   */
  public void add(Geometry geometry, boolean index) {
    add(geometry);
  }

  public boolean intersects(Envelope envelope) {
    return bounds.intersects(envelope);
  }

  public Geometry getGeometry(int id) {
    // Compares each geometry's own id rather than its position, so the first geometry with a
    // matching id wins; null when none matches.
    for (int i = 0; i < elements.size(); i++) {
      Geometry geometry = (Geometry) elements.elementAt(i);
      if (geometry.getId() == id) return geometry;
    }
    return null;
  }

  public void draw(DrawContext context) {
    for (int i = 0; i < elements.size(); i++) {
      Geometry geometry = (Geometry) elements.elementAt(i);
      // The viewport test uses the geometry's bounding box, so a shape is drawn whenever its box
      // meets the view, even if its outline does not.
      if (!geometry.visible || context.view == null || !geometry.intersects(context.view.getViewport())) continue;
      if (context.filter != null && !context.filter.accepts(geometry.getId())) continue;
      LineStyle style = context.style != null ? context.style : new LineStyle();
      // Without a colour scale the Graphics keeps its current colour, which after a polygon is the
      // previous style's fill colour.
      if (context.colorScale != null && context.attribute != null)
        context.graphics.setColor(context.colorScale.colorAt(context.attribute.getValue(geometry.getId())));
      drawGeometry(context.graphics, context.view, geometry, style);
    }
  }

  /**
   * Polygons are filled when the style is enabled and outlined in its fill colour; points are
   * drawn as a dot of the style width.
   */
  public void drawGeometry(Graphics g, MapView view, Geometry geometry, LineStyle style) {
    if (geometry instanceof GeoPolygon) {
      Polygon polygon = view.toPixelPolygon((GeoPolygon) geometry).toPolygon();
      // The fill uses the colour already on the Graphics: lineColor from drawStyled, or the scale
      // colour from draw.
      if (style.enabled) g.fillPolygon(polygon);
      g.setColor(style.fillColor);
      g.drawPolygon(polygon);
    } else if (geometry instanceof GeoPoint) {
      int[] pixel = view.toPixelPoint((GeoPoint) geometry);
      // A dot centred on the pixel: with width 2 the oval starts 2 pixels up and left and is 5
      // pixels across.
      g.fillOval(pixel[0] - style.width, pixel[1] - style.width, 2 * style.width + 1, 2 * style.width + 1);
    }
  }

  public void drawStyled(Graphics g, MapView view, int index, LineStyle style) {
    // index is looked up as a geometry id; an unknown id draws nothing.
    Geometry geometry = getGeometry(index);
    if (geometry == null) return;
    g.setColor(style.lineColor);
    drawGeometry(g, view, geometry, style);
  }

  public void drawStyledIndexed(Graphics g, MapView view, int[] indices, LineStyle style) {
    // A null array draws nothing.
    for (int i = 0; indices != null && i < indices.length; i++) drawStyled(g, view, indices[i], style);
  }

  public Envelope getBounds() {
    return bounds;
  }

  /**
   * The id of the first shape containing the point, or -1.
   */
  public int indexOf(GeoPoint point) {
    for (int i = 0; i < elements.size(); i++) {
      Geometry geometry = (Geometry) elements.elementAt(i);
      // The base Geometry never contains a point, so only shape types that override containsPoint
      // can match.
      if (geometry.containsPoint(point)) return geometry.getId();
    }
    return -1;
  }

  public int[] getIndices(Envelope window, int style) {
    Vector found = new Vector();
    for (int i = 0; i < elements.size(); i++) {
      Geometry geometry = (Geometry) elements.elementAt(i);
      // Matches on bounding boxes, in element order; the style argument does not affect the
      // result.
      if (geometry.intersects(window)) found.addElement(geometry);
    }
    int[] ids = new int[found.size()];
    for (int i = 0; i < ids.length; i++) ids[i] = ((Geometry) found.elementAt(i)).getId();
    return ids;
  }

  public int indexAt(double x, double y) {
    return indexOf(new GeoPoint(x, y));
  }

  public int getType() {
    return 16;
  }

  public void addStyleListener(StyleListener listener) {
    styleListeners.addElement(listener);
  }

  public void removeStyleListener(StyleListener listener) {
    styleListeners.removeElement(listener);
  }
}
