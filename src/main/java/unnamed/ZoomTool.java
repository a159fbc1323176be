package unnamed;

import java.awt.Cursor;

/**
 * Zooms the view to the rectangle dragged with the mouse, or in by two on the clicked point.
 */
public class ZoomTool extends Tool
{
  public Cursor getCursor()
  {
    return new Cursor(Cursor.CROSSHAIR_CURSOR);
  }

  /**
   * The rubber band is already erased when this runs.
   */
  public void onRelease()
  {
    // A drag along one axis only encloses nothing and leaves the view alone.
    if (state.isValid() && state.isRectangle())
      editor.view.setViewport(state.worldRect);
  }

  public void onClick()
  {
    // Half the width and height, centred on the click.
    Envelope extent = editor.view.getViewport();
    editor.view.setViewport(new Envelope(
        state.mapPoint.x-extent.width/4,
        state.mapPoint.y-extent.height/4,
        extent.width/2,
        extent.height/2));
  }

  public int getShape()
  {
    // 2 selects a rectangle rubber band.
    return 2;
  }

}
