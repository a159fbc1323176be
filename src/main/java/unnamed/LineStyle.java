/*
 * Serializable drawing settings for an outline or shape: fill and line colors, width, dash and
 * flags for visible, enabled and hidden. The default is a black fill with a gray line one pixel
 * wide, enabled, visible and not dashed.
 */
package unnamed;

import java.awt.Color;
import java.io.Serializable;

public class LineStyle implements Serializable {
  public Color fillColor = Color.black;

  public Color lineColor = Color.gray;

  public boolean hidden = false;

  public int width = 1;

  private boolean lineColorSet = true;

  public boolean visible = true;

  public boolean enabled = true;

  public boolean dashed = false;

  public LineStyle() {
  }

  /**
   * Delegates to the full constructor with a width of 1.
   */
  public LineStyle(boolean enable, boolean visibility, Color line, Color fill, boolean dash) {
    this(enable, visibility, line, fill, 1, dash);
  }

  public LineStyle(boolean enable, boolean visibility, Color line, Color fill, int thickness, boolean dash) {
    visible = visibility;
    enabled = enable;
    // A null fill sets hidden and leaves the black default fill color in place.
    if ( fill == null )
      hidden = true;
    else
      fillColor = fill;
    if ( line == null )
      lineColorSet = true;
    else
      lineColor = line;
    dashed = dash;
    width = thickness;
  }
}
