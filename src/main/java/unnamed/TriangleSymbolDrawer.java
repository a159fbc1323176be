/*
 * Draws a point as an upward triangle around its pixel, filled in the style's line color and
 * outlined in black; the highlight draws the same triangle two pixels larger.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws points as triangles with a black outline
 */
public class TriangleSymbolDrawer implements SymbolDrawer {
    
    public void drawSymbol(DrawContext context, GeoPoint point, int size) {
        MapView view = context.view;
        LineStyle style = context.style;
        
        
        int[] pixel = view.toPixelPoint(point);
        
        Graphics g = context.graphics;
        
        // Size 3 at pixel (10,10) gives corners (7,13), (10,7) and (13,13).
        int[] px = {pixel[0] - size, pixel[0], pixel[0] + size};
        int[] py = {pixel[1] + size, pixel[1] - size, pixel[1] + size};
        
        g.setColor(style.lineColor);
        g.fillPolygon(px, py, 3);
        
        g.setColor(Color.black);
        g.drawPolygon(px, py, 3);
        
    }
    
    public void drawHighlight(Graphics g, GeoPoint point, int size, MapView view, LineStyle style) {
        
        int[] pixel = view.toPixelPoint(point);
        
        size = size + 2;
        int[] px = {pixel[0] - size, pixel[0], pixel[0] + size};
        int[] py = {pixel[1] + size, pixel[1] - size, pixel[1] + size};
        
        g.setColor(style.lineColor);
        g.fillPolygon(px, py, 3);
        
        g.setColor(Color.black);
        g.drawPolygon(px, py, 3);
        
    }
    
}
