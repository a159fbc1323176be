/*
 * Polyline layer that hit-tests within a pixel tolerance. It draws thick lines as parallel
 * one-pixel lines offset perpendicular to each segment's dominant direction.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Polyline layer that draws lines of a given thickness and hit-tests
 * within a pixel tolerance.
 */
public class ThickLineRenderer extends PolylineLayer implements HitTester {
    
    
    /**
     * A pixel distance, converted to world units on each hit test.
     */
    public int tolerance = 3;
    
    public void addElement(Polyline pline) {
        // Defaults to unindexed insertion.
        addElement(pline, false);
    }
    
    public void addElement(Polyline pline, boolean indexed) {
        super.addElement(pline, indexed);
    }
    
    
    public int hitTest(GeoPoint p, MapView view) {
        
        double toleranceDist = view.toWorldLength(tolerance);
        
        for (int i=0; i<elements.size(); i++) {
            Polyline line = (Polyline) elements.elementAt(i);
            if (line.isNear(p, toleranceDist)
                    ) {
                // The first polyline within the tolerance wins; -1 means none.
                return line.getId();
            }
        }
        
        return -1;
        
    }
    
    
    /**
     * Draws the line repeatedly, shifted alternately to either side
     * perpendicular to its main direction.
     */
    
    public void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int thickness) {
        
        int xdiff = x1 - x2;
        int ydiff = y1 - y2;
        
        int dx = 0;
        int dy = 0;
        
        // Mostly horizontal segments shift vertically; all others, ties and zero-length segments
        // included, shift horizontally.
        if (ydiff * ydiff < xdiff * xdiff) {
            dy = 1;
        }
        else {
            dx = 1;
        }
        
        g.drawLine(x1, y1, x2, y2);
        
        int offset = 1;
        
        // Shifts run -1, +1, -2, +2 and so on, so thickness 4 draws at 0, -1, +1 and -2. Thickness
        // counts all lines, and values below 2 draw only the base line.
        for (int i=1; i<thickness; i++) {
            g.drawLine(x1 - dx*offset, y1 - dy*offset, x2 - dx*offset, y2 - dy*offset);
            offset *= -1;
            if (offset > 0) {
                offset++;
            }
        }
        
    }
    
    public void drawThickPolyline(Graphics g, Polygon poly, int thickness) {
        
        // Thickness 1 draws the whole polyline in one call; other values draw each of the
        // npoints-1 segments separately.
        if (thickness == 1 ) {
            g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
        } 
        else {
            
            for (int i=0; i<poly.npoints-1; i++) {
                drawThickLine(g, 
                    poly.xpoints[i], poly.ypoints[i], 
                    poly.xpoints[i+1], poly.ypoints[i+1], 
                    thickness
                );
            }
        
        }
        
    }
    
    public void drawOutline(Graphics g, Polygon poly) {
    }
    
    
}
