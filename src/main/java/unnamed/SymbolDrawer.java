package unnamed;

import java.awt.Graphics;

/**
 * Use implementations of this interface to draw special symbols on the map for
 * SymbolLayer 
 */

public interface SymbolDrawer {
    
    /**
     * size is the layer's symbol size in pixels, passed in by SymbolLayer.
     */
    public void drawSymbol(DrawContext context, GeoPoint point, int size);
    public void drawHighlight(Graphics g, GeoPoint point, int size, MapView view, LineStyle style);
    
}
