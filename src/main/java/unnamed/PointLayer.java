/*
 * Draws point features as ovals colored by a color scale over an attribute, and hit-tests them by
 * distance. When cacheable, a projecting draw stores each visible point's pixel position and id in
 * parallel arrays. While the layer intersects the viewport, later draws replay those arrays,
 * re-applying the filter and recoloring, until an add sets needsUpdate. drawHighlight and hitTest
 * always work from the elements themselves.
 */
package unnamed;

import java.awt.Graphics;

/**
 * Layer of point elements. When cacheable, the screen positions and ids of the
 * drawn points are kept and reused by later draws.
 */

public class PointLayer extends GeometryLayer implements HitTester {
    
    
    /**
     * Indexed by element position; an entry stays null when that point was off-screen or invisible
     * at the last projection.
     */
    public int screenPoints[][] = null;
    public int ids[] = null;
    
    /**
     * Pixel radius used as hitTest's tolerance.
     */
    public int symbolSize = 1;
    
    /**
     * True until a projecting draw has run since the last add.
     */
    public boolean needsUpdate = true;
    
    public PointLayer() {
        super(true);
    }
    
    public void addPoint(GeoPoint point) {
        super.add(point);
        this.needsUpdate = true;
    }
    
    public void insertPoint(GeoPoint point, boolean generateIndex) {
        super.add(point, generateIndex);
        this.needsUpdate = true;
    }
    
    
    public void draw(DrawContext context) {
        
        Graphics g = context.graphics;
        MapView view = context.view;
        ColorScale colors = context.colorScale;
        Attribute values = context.attribute;
        LineStyle style = context.style;
        IndexFilter filter = context.filter;
        
        // The oval box is 2*radius+1 pixels square and centered on the point: width 3 gives a 7x7
        // box starting 3 pixels up and left.
        int radius = style.width;
        
        // Stored pixels are replayed exactly as recorded; this path does no reprojection.
        if (this.intersects(view.getViewport()) && cacheable && !needsUpdate) {
            
            for (int i=0; i<count(); i++) {
                
                if (this.screenPoints[i] == null) {
                    continue;
                }
                int[] pixel = this.screenPoints[i];
                
                // The filter is applied at replay because the cache also holds points it rejected.
                if (filter != null && !filter.accepts(this.ids[i])) {
                    continue;
                }
                
                g.setColor(colors.colorAt(values.getValue(this.ids[i])));
                if (style.enabled) {
                    g.fillOval(
                        pixel[0] - radius, pixel[1] - radius,
                        2*radius + 1, 2*radius + 1
                    );
                }
                
                if (style.visible) {
                    // With hidden set, the outline keeps the scale color instead of switching to
                    // fillColor.
                    if (!style.hidden) {
                        g.setColor(style.fillColor);
                    }
                    g.drawOval(
                        pixel[0] - radius, pixel[1] - radius,
                        2*radius + 1, 2*radius + 1
                    );
                }
                
            }
            
        }
        else {
            
            if (cacheable) {
                // Fresh arrays drop every stored position; slots skipped below remain null.
                this.screenPoints = new int[count()][];
                this.ids = new int[count()];
            }
            
            int[] pixel = null;
            for (int i=0; i<super.elements.size(); i++) {
                
                GeoPoint point = (GeoPoint) super.elements.elementAt(i);
                
                // Points outside the viewport or marked invisible are neither drawn nor cached.
                if (point.getEnvelope().intersection(view.getViewport()) == null || !point.visible) {
                    continue;
                }
                pixel = view.toPixelPoint(point.getX(), point.getY());
                
                
                int id = point.getId();
                if (filter == null || filter.accepts(id)) {
                    
                    g.setColor(colors.colorAt(values.getValue(id)));
                    if (style.enabled) {
                        g.fillOval(
                            pixel[0] - radius, pixel[1] - radius,
                            2*radius + 1, 2*radius + 1
                        );
                    }
                    
                    if (style.visible) {
                        if (!style.hidden) {
                            g.setColor(style.fillColor);
                        }
                        g.drawOval(
                            pixel[0] - radius, pixel[1] - radius,
                            2*radius + 1, 2*radius + 1
                        );
                    }
                    
                }
                
                // Stored whether or not the filter accepted the point.
                if (cacheable) {
                    this.screenPoints[i] = pixel;
                    this.ids[i] = id;
                }
                
            }
            
            // Cleared for non-cacheable layers too.
            this.needsUpdate = false;
            
        }
        
    }
    
    /**
     * Only the first element with the given id is highlighted, in lineColor, with a box 2*radius
     * wide, one pixel smaller than the normal symbol.
     */
    public void drawHighlight(Graphics g, MapView view, int tag, LineStyle style) {
        
        int radius = style.width;
        
        for (int i=0; i<super.elements.size(); i++) {
            GeoPoint point = (GeoPoint) super.elements.elementAt(i);
            
            if (point.getId() != tag) {
                continue;
            }
            
            int[] pixel = view.toPixelPoint(point.getX(), point.getY());
            
            g.setColor(style.lineColor);
            g.fillOval(
                pixel[0] - radius, pixel[1] - radius,
                2*radius, 2*radius
            );
            g.drawOval(
                pixel[0] - radius, pixel[1] - radius,
                2*radius, 2*radius
            );
            
            return;
            
        }
        
    }
    
    public int hitTest(GeoPoint p, MapView view) {
        
        // symbolSize pixels are converted to a world distance; a point counts only when strictly
        // closer than that, the first such element wins, and -1 means none.
        double toleranceDist = view.toWorldLength(symbolSize);
        
        for (int i=0; i<super.elements.size(); i++) {
            GeoPoint point = (GeoPoint) super.elements.elementAt(i);
            if (point.distanceTo(p) >= toleranceDist) {
                continue;
            }
            return point.getId();
        }
        
        return -1;
        
    }
    
    
}
