/*
 * Splits a vertex edit across onClick, onDrag and onRelease, with selectedIndex as the state they
 * share. onClick picks the shape while no vertex is held. onDrag finds a vertex near the press
 * point. onRelease writes the new position into both the shape's vertex list and its coordinate
 * arrays, then rebuilds the bounds of geometry layers holding the shape, rebuilds the tree and
 * changes the scale up and back. Release resets selectedIndex every time, so each move needs a
 * fresh drag.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Moves one vertex of the selected line or area. A click selects the shape, a drag grabs a vertex
 * near its press point, and the release drops it at the cursor's world position.
 */
public class MoveCoordTool extends Tool {

    /**
     * Index into the shape's xs/ys arrays and vertex list. -1 means no vertex is held; onDrag sets
     * it and onRelease consumes and resets it.
     */
    public int selectedIndex = -1;

    public int getShape() {
        return -1;
    }

    public java.awt.Cursor getCursor() {
        return new java.awt.Cursor(java.awt.Cursor.CROSSHAIR_CURSOR);
    }

    public void onClick() {
        System.out.println("MoveCoordTool.click()");
        MapCanvas canvas = (MapCanvas) this.editor;

        GeoPoint worldPos = this.editor.state.mapPoint;
        // The selection only changes while no vertex is held. Only the first object that
        // findObjectsAt reports is examined.
        if (selectedIndex == -1) {
            Object[] objectsUnderMouseArr = canvas.arpenter.findObjectsAt(worldPos);
            if (!(objectsUnderMouseArr[0] instanceof Geometry)) {
                canvas.arpenter.selectedShape = null;
                canvas.repaint();
                return;
            }
            canvas.arpenter.selectedShape = (Geometry) objectsUnderMouseArr[0];
            canvas.repaint();
        }
    }

    public void onDrag() {
        System.out.println("MoveCoordTool.drag() - " + selectedIndex);
        // Once a vertex is held, later drag events in the same gesture skip the search, so the
        // choice made at the first drag event stands.
        if (selectedIndex == -1) {
            MapCanvas canvas = (MapCanvas) this.editor;

            // The press position in screen pixels is used, not the current cursor, so the vertex
            // is chosen where the drag began.
            int[] clickPos = this.editor.state.pressScreen;
            if (canvas.arpenter.selectedShape != null &&
                    (canvas.arpenter.selectedShape instanceof Polyline || canvas.arpenter.selectedShape instanceof GeoPolygon)) {
                int mX = clickPos[0];
                int mY = clickPos[1];
                GeoPolygon polygon = (GeoPolygon) canvas.arpenter.selectedShape;
                MapView view = canvas.view;
                polygon.getVertices();
                double[] xs = polygon.xs;
                double[] ys = polygon.ys;
                // The walk goes from last index to first, and each match overwrites selectedIndex,
                // so the lowest matching index wins. For an area whose closing vertex sits at
                // index 5 on top of vertex 0, index 5 matches first and then 0 replaces it.
                for (int i = 0; i < xs.length; i++) {
                    int index = xs.length - i - 1;
                    int[] pos = view.toPixelPoint(xs[index], ys[index]);

                    int dx = Math.abs(mX - pos[0]);
                    int dy = Math.abs(mY - pos[1]);
                    // A hit needs both axis distances under 4 pixels, a 7x7 square. Example:
                    // vertex at (100, 50), press at (103, 47) gives dx=3, dy=3, a hit; a press at
                    // (104, 50) misses.
                    if (dx < 4 && dy < 4) {
                        System.out.println("POINT CLOSE TO CLICK: " + index);
                        selectedIndex = index;
                    }
                }
            }
        }
    }

    public void onRelease() {
        System.out.println("MoveCoordTool.release() - " + selectedIndex);
        if (selectedIndex != -1) {
            MapCanvas canvas = (MapCanvas) this.editor;

            GeoPoint worldPos = this.editor.state.mapPoint;
            System.out.println("endGeoPoint: " + worldPos);
            GeoPolygon polygon = (GeoPolygon) canvas.arpenter.selectedShape;
            Vector points = polygon.getVertices();
            // The vertex object is changed in place, so the list entry moves with it.
            GeoPoint movedPoint = (GeoPoint) points.elementAt(selectedIndex);
            // An area's closing vertex repeats the first one (the grab keeps index 0): both move.
            GeoPoint last = (GeoPoint) points.lastElement();
            // The closing vertex is moved separately only when it is a distinct object at the same
            // coordinates; if it is the same object, moving movedPoint already moves it.
            if (selectedIndex == 0 && !(polygon instanceof Polyline) && last != movedPoint &&
                    last.x == movedPoint.x && last.y == movedPoint.y) {
                last.x = worldPos.x;
                last.y = worldPos.y;
            }
            movedPoint.x = worldPos.x;
            movedPoint.y = worldPos.y;

            // The arrays are rebuilt from the vertex list so that xs, ys and numPoints agree with
            // the moved vertex.
            double[] newXs = new double[points.size()];
            double[] newYs = new double[points.size()];

            int counter = 0;
            Enumeration newPoints = points.elements();
            while (newPoints.hasMoreElements()) {
                GeoPoint point = (GeoPoint) newPoints.nextElement();
                newXs[counter] = point.x;
                newYs[counter] = point.y;
                counter++;
            }

            polygon.numPoints = points.size();
            polygon.xs = newXs;
            polygon.ys = newYs;
            polygon.reset();

            // rebuild the bounds of every geometry layer holding the edited shape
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
                                // The layer containing the edited shape has its bounds rebuilt
                                // from every shape's bounds.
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

            // The tree is rebuilt after the geometry and layer bounds are updated.
            canvas.arpenter.rebuildTree();

            // The scale goes up by 0.1% and back down by 0.1% of the new value, a net factor of
            // 0.999999. Example: 2.0 becomes 2.002, then 1.999998.
            canvas.setScale(canvas.getScale()+((canvas.getScale()*0.10)/100));
            canvas.setScale(canvas.getScale()-((canvas.getScale()*0.10)/100));
        }
        // This runs whether or not a vertex was held, so an empty release also leaves no vertex
        // selected.
        selectedIndex = -1;
    }
}
