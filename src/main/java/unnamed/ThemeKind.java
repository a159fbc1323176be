package unnamed;

public class ThemeKind {
  // Returns 0 for points, 1 for lines, 2 for polygons, 3 when the kind cannot be
  // told and -1 when no shape of a known kind was found.
  public static final int classify(Theme theme) {
    if ( theme == null ) return 3;
    Layer layer = theme.layer;
    if ( layer instanceof RasterLayer ) {
      return 3;
    }
    int[] y = layer.getIndices(layer.getBounds(), 0);
    // The first shape of a known kind decides. A layer that is not an IndexedShapeSource always
    // gives -1.
    for ( int n = 0; n < y.length; n++ ) {
      if ( layer instanceof IndexedShapeSource ) {
        Geometry g = ((IndexedShapeSource)layer).getGeometry(y[n]);
        if ( g instanceof Polyline ) {
          return 1;
        }
        else if ( g instanceof GeoPolygon ) {
          return 2;
        }
        else if ( g instanceof GeoPoint ) {
          return 0;
        }
      }
    }
    return -1;
  }
}
