package unnamed;

import java.awt.Cursor;

/**
 * Default tool. It draws no rubber band; a click on the map reaches the click listeners and the
 * themes through the Editor.
 */
public class SelectTool extends Tool
{
  public Cursor getCursor()
  {
    return new Cursor(Cursor.DEFAULT_CURSOR);
  }

  public int getShape()
  {
    // -1 draws no rubber band.
    return -1;
  }
}
