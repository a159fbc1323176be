package unnamed;

/**
 * Layer showing an image; ThemeKind classes it as a raster.
 */
public abstract class RasterLayer implements Layer {
}
