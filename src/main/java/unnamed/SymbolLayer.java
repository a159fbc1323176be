/*
 * Point layer that draws each element through a SymbolDrawer chosen by id, falling back to a
 * shared triangle drawer. Drawing bypasses the inherited pixel cache, the viewport test and the
 * color scale. Only the filter is applied, and every symbol uses symbolSize.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Hashtable;

/**
 * This layer draws point elements as symbols
 */
public class SymbolLayer extends PointLayer implements HitTester {
    
    
    public SymbolDrawer defaultDrawer = new TriangleSymbolDrawer();
    /**
     * Maps Integer ids to SymbolDrawer overrides.
     */
    public Hashtable drawers;
    
    
    public SymbolLayer() {
        super();
        drawers = new Hashtable();
    }
    
    
    public void draw(DrawContext context) {
        
        IndexFilter filter = context.filter;
        
        
        for (int i=0; i<elements.size(); i++) {
            GeoPoint point = (GeoPoint) elements.elementAt(i);
            
            Integer ptId = new Integer(point.getId());
            if (filter != null && !filter.accepts(ptId)) {
        	    continue;
            }
            
            // Ids without an entry use defaultDrawer.
            SymbolDrawer drawer = (SymbolDrawer) this.drawers.get(ptId);
            if (drawer == null) {
                drawer = defaultDrawer;
            }
            drawer.drawSymbol(context, point, symbolSize);
            
        }
        
    }
    
    
    /**
     * Unlike PointLayer, this keeps looping after a match, so every element with the id is
     * highlighted.
     */
    public void drawHighlight(Graphics g, MapView view, int tag, LineStyle style) {
        
        int offset = style.width;
        
        for (int i=0; i<elements.size(); i++) {
            GeoPoint point = (GeoPoint) elements.elementAt(i);
            if (point.getId() != tag) {
                continue;
            }
            
            Integer ptId = new Integer(point.getId());
            SymbolDrawer drawer = (SymbolDrawer) drawers.get(ptId);
            if (drawer == null) {
                drawer = defaultDrawer;
            }
            drawer.drawHighlight(g, point, symbolSize, view, style);
            
        }
        
    }
    
    
}
