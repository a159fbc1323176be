/*
 * Contract for a drawable map layer: it draws itself plainly or with a LineStyle for given
 * indices, maps points and envelopes to feature indices, reports its bounds and type, and takes
 * StyleListeners.
 */
package unnamed;

import java.awt.Graphics;

public interface Layer {
  void draw(DrawContext context);

  void drawStyled(Graphics g, MapView view, int index, LineStyle style);

  void drawStyledIndexed(Graphics g, MapView view, int[] indices, LineStyle style);

  Envelope getBounds();

  int indexOf(GeoPoint point);

  int[] getIndices(Envelope window, int style);

  int indexAt(double x, double y);

  int getType();

  void addStyleListener(StyleListener listener);

  void removeStyleListener(StyleListener listener);

  public String toString();

}
