/*
 * Reshapes the viewport after a drag. A rectangle drag mirrors the selected extent about the
 * current viewport. Any other valid drag sets the viewport to the target.
 */
package unnamed;

import java.awt.Cursor;

public class SymmetryTool extends Tool
{
  public static boolean traceEnabled = false;

  public Cursor getCursor()
  {
    return new Cursor(Cursor.CROSSHAIR_CURSOR);
  }

  public void onDrag()
  {
    if (traceEnabled)
      System.out.println("Released");
    super.onDrag();
    if (state.isValid())
    {
      if (state.isRectangle())
      {
        Envelope extent = editor.view.viewport;
        // Mirror the selected extent around the current viewport
        Envelope newExtent = new Envelope(
            extent.x-(state.worldRect.x-extent.x),
            extent.y-(state.worldRect.y-extent.y),
            extent.width+(extent.width-state.worldRect.width),
            extent.height+(extent.height-state.worldRect.height));
        // Example: a viewport with x 0 and width 10 and a selection with x 2 and width 4 give x -2
        // and width 16. This setter does not unproject the envelope.
        editor.view.setViewportQuiet(newExtent);
      }
      else
      {
        editor.view.setViewport(state.target);
      }
    }
  }

  public int getShape()
  {
    return 2;
  }

}
