/*
 * Holds one raster image together with its world file and envelope.
 */
package unnamed;

import java.awt.Image;
import java.io.File;

public class RasterInfo
{
    public Image image;
    public File worldFile;
    public Envelope metadata;
}
