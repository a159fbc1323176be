/*
 * Bundles the graphics target, view, colour scale, attribute, filter, line style and mode index
 * that are passed together to drawing code.
 */
package unnamed;

import java.awt.Graphics;

public class DrawContext
{
  public Graphics graphics = null;
  public MapView view = null;
  public ColorScale colorScale = null;
  public Attribute attribute = null;
  public int modeIndex = 0;
  public LineStyle style = null;
  public IndexFilter filter = null;
  /**
   * Neither constructor assigns this, so it stays 1 unless set directly.
   */
  public int scale = 1;

  public DrawContext()
  {
  }

  public DrawContext(Graphics graphics, MapView view, ColorScale colorScale, Attribute attribute, IndexFilter filter, LineStyle style, int modeIndex)
  {
    this.graphics = graphics;
    this.view = view;
    this.colorScale = colorScale;
    this.attribute = attribute;
    this.filter = filter;
    this.modeIndex = modeIndex;
    this.style = style;
  }

}
