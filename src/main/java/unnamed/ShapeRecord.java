package unnamed;

import java.io.IOException;

/**
 * Classes that implement this interface can output themselves to a shapefile
 */

public interface ShapeRecord {
    
    /**
     * PointZ returns 1 here whatever type it was read as.
     */
    public int getShapeType();
    public void write(ShapeOutputStream out) throws IOException;
    public int getContentLength();
    
}
