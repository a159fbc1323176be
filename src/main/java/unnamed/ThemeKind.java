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
    int[] indices = layer.getIndices(layer.getBounds(), 0);
    // The first shape of a known kind decides. A layer that is not an IndexedShapeSource always
    // gives -1.
    for ( int n = 0; n < indices.length; n++ ) {
      if ( layer instanceof IndexedShapeSource ) {
        Geometry geometry = ((IndexedShapeSource)layer).getGeometry(indices[n]);
        if ( geometry instanceof Polyline ) {
          return 1;
        }
        else if ( geometry instanceof GeoPolygon ) {
          return 2;
        }
        else if ( geometry instanceof GeoPoint ) {
          return 0;
        }
      }
    }
    return -1;
  }
}
