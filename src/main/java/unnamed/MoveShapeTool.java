/*
 * Moves a whole point, line or area by the pixel distance dragged, converted to world units by the
 * view scale. startDrag runs on the first drag event, or on a release with no drag. It records the
 * press pixel in dragOrigin, selects the first Geometry under the press and, for lines and areas,
 * builds a pixel outline in shapePreview. Each onDrag draws a translucent marker or shifted
 * outline at the cursor. onRelease applies the offset to the shape, refreshes layer bounds,
 * rebuilds the tree and clears the origin, preview and selection, so the next gesture starts
 * fresh.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.Enumeration;
import java.util.Vector;

public class MoveShapeTool extends Tool {

    /**
     * The press position in screen pixels, or null between gestures; null is what makes onDrag and
     * onRelease call startDrag.
     */
    public int[] dragOrigin;
    public int[] releasePos;
    /**
     * Cursor position in pixels at the latest drag event, which sets the preview offset.
     */
    public int[] currentPos;

    /**
     * Outline of the selected line or area in pixels as of the press. It stays null for points and
     * for presses that hit no line or area.
     */
    public Polygon shapePreview;

    public int getShape() {
        return 2;
    }

    public java.awt.Cursor getCursor() {
        return new java.awt.Cursor(java.awt.Cursor.CROSSHAIR_CURSOR);
    }

    public void onDrag() {
        // A repaint is requested before drawing, and paint mode makes the drawing overwrite pixels
        // rather than XOR them.
        editor.repaint();
        graphics.setPaintMode();
        // The first drag event has no origin yet, so startDrag records the press as origin and
        // selects the shape under it.
        if (dragOrigin == null) {
            startDrag();
        }
        MapCanvas canvas = (MapCanvas) this.editor;
        // A point gets a red disc, 10 pixels wide and 60% opaque, centred on the cursor by the -5
        // offsets. Composite and antialiasing are restored afterwards.
        if (canvas.arpenter.selectedShape instanceof GeoPoint) {
            java.awt.Graphics2D g2d = ((java.awt.Graphics2D) graphics);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(java.awt.Color.red);
            g2d.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.6f));
            GeoPoint worldPos = editor.state.mapPoint;
            currentPos = editor.view.toPixelPoint(worldPos);
            g2d.fillOval(currentPos[0]-5, currentPos[1]-5, 10, 10);
            
            g2d.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC, 1.0f));
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        }
        // This ends the drag event for points and for presses that hit no line or area.
        if (this.shapePreview == null) {
            return;
        }
        GeoPoint worldPos = editor.state.mapPoint;
        currentPos = editor.view.toPixelPoint(worldPos);
        java.awt.Graphics2D g2d = ((java.awt.Graphics2D) graphics);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(java.awt.Color.gray);
        g2d.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
        g2d.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.7f));
        // draw the outline shifted by the distance dragged so far
        g2d.translate(currentPos[0] - dragOrigin[0], currentPos[1] - dragOrigin[1]);
        if (canvas.arpenter.selectedShape instanceof Polyline) {
            g2d.drawPolyline(shapePreview.xpoints, shapePreview.ypoints, shapePreview.npoints);
        } else {
            g2d.drawPolygon(shapePreview);
        }
        // Reset translation, stroke, composite and hints so later drawing on the shared graphics
        // is unaffected.
        g2d.translate(dragOrigin[0] - currentPos[0], dragOrigin[1] - currentPos[1]);
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC, 1.0f));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        
    }

    /**
     * Clicks do nothing here; all moving happens on release.
     */
    public void onClick() {
    }

    public void onRelease() {
        MapCanvas canvas = (MapCanvas) this.editor;

        // A release with no preceding drag takes its origin here, at the press, so the shape moves
        // by the distance from the press to the release (none for a plain click).
        if (dragOrigin == null) {
            startDrag();
        }

        GeoPoint worldPos = this.editor.state.mapPoint;
        releasePos = editor.view.toPixelPoint(worldPos);

        MapView mapView = canvas.view;

        if (canvas.arpenter.selectedShape instanceof GeoPoint) {
            GeoPoint geoPoint = (GeoPoint) canvas.arpenter.selectedShape;

            // Pixel deltas are multiplied by the view scale, and y is negated because screen y and
            // world y run in opposite directions. Example: origin (200, 100), release (230, 90)
            // and scale 0.5 give dx = 15, dy = 5.
            double dx = (releasePos[0] - dragOrigin[0]) * mapView.scale;
            double dy = -(releasePos[1] - dragOrigin[1]) * mapView.scale;

            // The point object itself is shifted, so every list holding it sees the new position.
            geoPoint.x += dx;
            geoPoint.y += dy;
            // The layer holding the point grows to its new place, or the point leaves its ids.
            Enumeration pointThemes = canvas.getThemes().elements();
            while (pointThemes.hasMoreElements()) {
                Layer layer = ((Theme) pointThemes.nextElement()).layer;
                // Include only adds to the existing bounds; it does not shrink them back from the
                // old position.
                if (layer instanceof ShapeFactory && ((ShapeFactory) layer).points.elements.contains(geoPoint)) {
                    ((ShapeFactory) layer).points.bounds.include(geoPoint.getEnvelope());
                }
            }
            
            // scale up and back by 0.1%
            canvas.setScale(canvas.getScale()+((canvas.getScale()*0.10)/100));
            canvas.setScale(canvas.getScale()-((canvas.getScale()*0.10)/100));
            
        } else if (canvas.arpenter.selectedShape instanceof Polyline || canvas.arpenter.selectedShape instanceof GeoPolygon) {
            GeoPolygon shape = (GeoPolygon) canvas.arpenter.selectedShape;

            double dx = (releasePos[0] - dragOrigin[0]) * mapView.scale;
            double dy = -(releasePos[1] - dragOrigin[1]) * mapView.scale;

            double[] xs = shape.xs;
            double[] ys = shape.ys;
            // The offset is added to the coordinate arrays, then to each vertex object from
            // getVertices, then to the x and y of the shape's envelope.
            for (int i = 0; i < xs.length; i++) {
                xs[i] += dx;
                ys[i] += dy;
            }

            Enumeration vertices = shape.getVertices().elements();

            while (vertices.hasMoreElements()) {
                GeoPoint vertex = (GeoPoint) vertices.nextElement();
                vertex.x += dx;
                vertex.y += dy;
            }

            Envelope bbox = shape.getBounds();
            bbox.x += dx;
            bbox.y += dy;
            // rebuild the bounds of every geometry layer holding the moved shape
            Enumeration themes = canvas.getThemes().elements();
            while (themes.hasMoreElements()) {
                Layer layer = ((Theme) themes.nextElement()).layer;
                if (layer instanceof IndexedShapeSource) {
                    Enumeration shapeLayers = ((IndexedShapeSource) layer).features.elements();
                    while (shapeLayers.hasMoreElements()) {
                        Layer geometryLayer = (Layer) shapeLayers.nextElement();
                        if (geometryLayer instanceof GeometryLayer) {
                            Vector shapes = ((GeometryLayer) geometryLayer).elements;
                            Enumeration shapesEnum = shapes.elements();
                            while (shapesEnum.hasMoreElements()) {
                                Geometry geometry = (Geometry) shapesEnum.nextElement();
                                // Each layer holding the moved shape gets its bounds rebuilt from
                                // scratch out of every shape's bounds.
                                if (canvas.arpenter.selectedShape.getId() == geometry.getId()) {
                                    ((GeometryLayer) geometryLayer).bounds = new Envelope();
                                    Envelope env = ((GeometryLayer) geometryLayer).bounds;
                                    Enumeration sEnum = shapes.elements();
                                    while (sEnum.hasMoreElements()) {
                                        env.include(((Geometry) sEnum.nextElement()).getEnvelope());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            canvas.setScale(canvas.getScale()+((canvas.getScale()*0.10)/100));
            canvas.setScale(canvas.getScale()-((canvas.getScale()*0.10)/100));
        }
        
        // The tree lists the coordinates, so it follows the moved shape.
        if (canvas.arpenter.selectedShape != null) {
            canvas.arpenter.rebuildTree();
        }
        dragOrigin = null;
        shapePreview = null;

        // Clearing the selection here means each move selects its shape anew at the press.
        canvas.arpenter.selectedShape = null;

    }

    /**
     * The hit test uses the world start position of the press, while the origin uses its pixel
     * position. dragOrigin is set before the hit test, so a miss still keeps startDrag from
     * running again in the same gesture.
     */
    public void startDrag() {
        MapCanvas canvas = (MapCanvas) this.editor;

        GeoPoint worldPos = new GeoPoint(this.editor.state.startPosition[0], this.editor.state.startPosition[1]);
        dragOrigin = this.editor.state.pressScreen;

        Object[] objectsUnderMouseArr = canvas.arpenter.findObjectsAt(worldPos);

        // Only the first object that findObjectsAt reports is examined.
        if (!(objectsUnderMouseArr[0] instanceof Geometry)) {
            canvas.arpenter.selectedShape = null;
            canvas.repaint();
            return;
        }
        canvas.arpenter.selectedShape = (Geometry) objectsUnderMouseArr[0];
        canvas.repaint();

        // pixel outline of the selected line or area, drawn while dragging
        if (!(canvas.arpenter.selectedShape instanceof GeoPoint) && (canvas.arpenter.selectedShape instanceof Polyline || canvas.arpenter.selectedShape instanceof GeoPolygon)) {
            shapePreview = new Polygon();
            GeoPolygon geoPolygon = (GeoPolygon) canvas.arpenter.selectedShape;

            double[] xs = geoPolygon.xs;
            double[] ys = geoPolygon.ys;
            for (int i = 0; i < xs.length; i++) {
                GeoPoint gp = new GeoPoint(xs[i], ys[i]);
                int[] pos = canvas.view.toPixelPoint(gp);
                shapePreview.addPoint(pos[0], pos[1]);
            }

        }


    }
}
