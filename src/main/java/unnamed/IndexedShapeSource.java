/*
 * Sends each layer call to every layer in features in list order. Lookups stop at the first member
 * that answers, so when ids repeat, the order of features decides which member wins. Drawing goes
 * to every member. getBounds and getIndices merge all members' answers.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Arrays;
import java.util.Vector;

/**
 * A layer made of geometry layers (features) whose shapes are addressed by their id.
 */
public abstract class IndexedShapeSource implements Layer, HitTester {
  public Vector features = new Vector();
  public Vector styleListeners = new Vector();

  public Geometry getGeometry(int id) {
    for (int i = 0; i < features.size(); i++) {
      // Every member must be a GeometryLayer here, or the cast throws.
      Geometry geometry = ((GeometryLayer) features.elementAt(i)).getGeometry(id);
      if (geometry != null) return geometry;
    }
    return null;
  }

  public void draw(DrawContext context) {
    for (int i = 0; i < features.size(); i++) ((Layer) features.elementAt(i)).draw(context);
  }

  public void drawStyled(Graphics g, MapView view, int index, LineStyle style) {
    // The same id goes to every member; a GeometryLayer that does not hold it draws nothing.
    for (int i = 0; i < features.size(); i++) ((Layer) features.elementAt(i)).drawStyled(g, view, index, style);
  }

  public void drawStyledIndexed(Graphics g, MapView view, int[] indices, LineStyle style) {
    for (int i = 0; i < features.size(); i++) ((Layer) features.elementAt(i)).drawStyledIndexed(g, view, indices, style);
  }

  public Envelope getBounds() {
    // With no features this is a fresh, empty Envelope.
    Envelope bounds = new Envelope();
    for (int i = 0; i < features.size(); i++) bounds.include(((Layer) features.elementAt(i)).getBounds());
    return bounds;
  }

  public int indexOf(GeoPoint point) {
    for (int i = 0; i < features.size(); i++) {
      int index = ((Layer) features.elementAt(i)).indexOf(point);
      // -1 means no hit, so the first member reporting any other id wins.
      if (index != -1) return index;
    }
    return -1;
  }

  /**
   * As indexOf, but the geometry layers that hit-test in the view (lines and points within a few
   * pixels) are asked through their own test.
   */
  public int hitTest(GeoPoint point, MapView view) {
    for (int i = 0; i < features.size(); i++) {
      Layer layer = (Layer) features.elementAt(i);
      int index = layer instanceof HitTester ? ((HitTester) layer).hitTest(point, view) : layer.indexOf(point);
      if (index != -1) return index;
    }
    return -1;
  }

  /**
   * The ids of the shapes meeting the window, in increasing order.
   */
  public int[] getIndices(Envelope window, int style) {
    int[] all = new int[0];
    for (int i = 0; i < features.size(); i++) {
      int[] ids = ((Layer) features.elementAt(i)).getIndices(window, style);
      // Grows the array by copying on each member, keeping duplicate ids. Members returning {3, 1}
      // and {2} give {1, 2, 3} after the sort.
      int[] joined = new int[all.length + ids.length];
      System.arraycopy(all, 0, joined, 0, all.length);
      System.arraycopy(ids, 0, joined, all.length, ids.length);
      all = joined;
    }
    Arrays.sort(all);
    return all;
  }

  public int indexAt(double x, double y) {
    return indexOf(new GeoPoint(x, y));
  }

  public void addStyleListener(StyleListener listener) {
    styleListeners.addElement(listener);
  }

  public void removeStyleListener(StyleListener listener) {
    styleListeners.removeElement(listener);
  }
}
