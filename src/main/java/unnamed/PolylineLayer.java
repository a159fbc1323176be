/*
 * Map lines drawn as open pixel polylines, with no fill, no style and no closing segment.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Layer of map lines, drawn open.
 */
public class PolylineLayer extends GeometryLayer {

  public void addElement(Polyline pline, boolean indexed) {
    add(pline, indexed);
  }

  public void drawGeometry(Graphics g, MapView view, Geometry geometry, LineStyle style) {
    // Every element must be a GeoPolygon for this cast.
    Polygon line = view.toPixelPolygon((GeoPolygon) geometry).toPolygon();
    g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
  }
}
