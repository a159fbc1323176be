/*
 * Deletes vertices from the selected line or area with a click, or selects a shape when a click
 * removes nothing. A click tests each vertex of the selected shape for a hit within 4 pixels and
 * removes every match from the vertex list. It then rewrites the coordinate arrays, re-closes
 * areas whose first and last vertex no longer match, rebuilds the tree and changes the scale up
 * and back. If nothing was removed, the click selects the first Geometry under the cursor, or
 * clears the selection.
 */
package unnamed;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

public class RemoveCoordTool extends Tool {

    public int getShape() {
        return -1;
    }

    public Cursor getCursor() {
        return new java.awt.Cursor(java.awt.Cursor.CROSSHAIR_CURSOR);
    }

    public void onClick() {
        MapCanvas canvas = (MapCanvas) this.editor;

        GeoPoint worldPos = this.editor.state.mapPoint;
        // The cursor's world position is turned back into pixels so the hit test works in screen
        // space.
        int[] clickPos = editor.view.toPixelPoint(worldPos);
        boolean removed = false;
        if (canvas.arpenter.selectedShape != null &&
                (canvas.arpenter.selectedShape instanceof Polyline || canvas.arpenter.selectedShape instanceof GeoPolygon)) {
            int mX = clickPos[0];
            int mY = clickPos[1];
            GeoPolygon polygon = (GeoPolygon) canvas.arpenter.selectedShape;
            MapView view = canvas.view;
            Vector points = polygon.getVertices();
            double[] xs = polygon.xs;
            double[] ys = polygon.ys;
            // walk backwards so removals don't shift indices still to be checked
            for (int i = 0; i < xs.length; i++) {
                int index = xs.length - i - 1;
                int[] pos = view.toPixelPoint(xs[index], ys[index]);

                int dx = Math.abs(mX - pos[0]);
                int dy = Math.abs(mY - pos[1]);
                // Every vertex in range is removed, not just one. For an area, vertex 0 and a
                // closing copy on top of it both go, and the re-close step below adds a new
                // closing vertex.
                if (dx < 4 && dy < 4) {
                    points.removeElementAt(index);
                    removed = true;
                }
            }
            // The arrays are rebuilt from the remaining vertices so that xs, ys and numPoints
            // match the list.
            double[] newXs = new double[points.size()];
            double[] newYs = new double[points.size()];

            Enumeration newPoints = points.elements();
            int counter = 0;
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

            // keep areas closed
            if (polygon.numPoints > 0) {
                if (!(canvas.arpenter.selectedShape instanceof Polyline)) {
                    if (polygon.xs[0] != polygon.xs[polygon.numPoints - 1] ||
                            polygon.ys[0] != polygon.ys[polygon.numPoints - 1]) {
                        polygon.addPoint(polygon.xs[0], polygon.ys[0]);
                    }
                }
            }
            polygon.reset();

            canvas.arpenter.rebuildTree();
            
            canvas.setScale(canvas.getScale()+((canvas.getScale()*0.10)/100));
            canvas.setScale(canvas.getScale()-((canvas.getScale()*0.10)/100));
        }

        // After a removal the shape stays selected; only a click that removes nothing falls
        // through to selection.
        if (removed) {
            return;
        }

        Object[] objectsUnderMouseArr = canvas.arpenter.findObjectsAt(worldPos);
        // This is also reached when a shape was selected but no vertex was hit, so such a click
        // switches or clears the selection.
        if (!(objectsUnderMouseArr[0] instanceof Geometry)) {
            canvas.arpenter.selectedShape = null;
            canvas.repaint();
            return;
        }
        canvas.arpenter.selectedShape = (Geometry) objectsUnderMouseArr[0];
        canvas.repaint();

    }

    public void onRelease() {
    }
}
