/*
 * Pans the editor's view: a press arms a single pan, and release passes the state offset to the
 * editor to finish it.
 */
package unnamed;

import java.awt.Cursor;

public class PanTool extends Tool
{
  private boolean dragging = false;

  public Cursor getCursor()
  {
    return new Cursor(Cursor.CROSSHAIR_CURSOR);
  }

  /**
   * Pan the view once after a press.
   */
  public void onDrag()
  {
    if (dragging && state.isValid())
    {
      editor.pan(state.target);
      super.onDrag();
      // Disarms until the next press, so later drags do nothing and do not even erase the rubber
      // band.
      dragging = false;
      return;
    }
  }

  public void onPress()
  {
    dragging = true;
    super.onPress();
  }

  public void onRelease()
  {
    editor.finishPan(state.offset);
  }

  public int getShape()
  {
    return 2;
  }

}
