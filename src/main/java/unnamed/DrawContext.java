package unnamed;

import java.awt.Graphics;

/**
 * Bundles the graphics, view and settings passed along one draw call. scale stays 1 unless set
 * directly.
 */
public class DrawContext
{
  public Graphics graphics = null;
  public MapView view = null;
  public ColorScale selector = null;
  public Attribute layer = null;
  public int modeIndex = 0;
  public LineStyle projection = null;
  public IndexFilter document = null;
  public int scale = 1;

  public DrawContext()
  {
  }

  public DrawContext(Graphics graphics, MapView view, ColorScale selector, Attribute layer, IndexFilter document, LineStyle projection, int modeIndex)
  {
    this.graphics = graphics;
    this.view = view;
    this.selector = selector;
    this.layer = layer;
    this.document = document;
    this.modeIndex = modeIndex;
    this.projection = projection;
  }

}
