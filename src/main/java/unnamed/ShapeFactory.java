package unnamed;

/**
 * Collects points, lines and polygons into one layer, each kind in its own geometry layer. The
 * type reads 16 (ready to draw) unless set otherwise while loading.
 */
public class ShapeFactory extends IndexedShapeSource {
  public PointLayer points = new PointLayer();
  public PolylineLayer lines = new ThickLineRenderer();
  public GeometryLayer polygons = new GeometryLayer();
  private int type = 16;

  public ShapeFactory() {
    features.addElement(points);
    features.addElement(lines);
    features.addElement(polygons);
  }

  public void addPoint(GeoPoint point) {
    points.addPoint(point);
  }

  public void addLine(Polyline line) {
    lines.add(line);
  }

  public void addPolygon(GeoPolygon polygon) {
    polygons.add(polygon);
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
