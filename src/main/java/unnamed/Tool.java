package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;

abstract public class Tool implements EditorTool
{
  public Editor editor;
  public Graphics graphics;
  public EditorState state;
  public boolean symmetric = false; // aspect preserving for rubber bands

  public void attach(Editor editor)
  {
    this.editor = editor;
    // The state object is captured once. If the editor later replaces its state, this keeps the
    // old one.
    this.state = this.editor.state;
  }

  public void handleEvent(Graphics graphics, int id)
  {
    // Stored first, because every handler draws through it. Ids 1, 2, 3 and 5 are handled; others
    // are ignored.
    this.graphics = graphics;
    switch (id)
    {
      case 1: // press
        onPress();
        break;
      case 2: // drag
        onDrag();
        break;
      case 3: // release
        // Erases the drag band before onRelease runs.
        setDefaultState();
        onRelease();
        break;
      case 5: // escape
        setDefaultState();
        break;
    }
  }

  /**
   * Handle paint events for the current tool
   */
  public void paint(Graphics graphics)
  {
  }

  /**
   * Handle a mouse-down event associated with this tool
   */
  public void onPress()
  {
    // Erase the current rubber band unless the state is active
    if (!(state.active))
      setDefaultState();
    // Draw the rubber band of the press rectangle
    drawRubberBand(editor.state.pressRect);
  }

  /**
   * Called after the rubber band has been erased on release.
   */
  public void onRelease()
  {
  }

  /**
   * Called by the editor after the release of a press that was not dragged.
   */
  public void onClick()
  {
  }

  /**
   * Handle a drag event; erases the current rubber band by default.
   */
  public void onDrag()
  {
    setDefaultState();
  }

  /**
   * Draw the rubber band of the drag rectangle (XOR mode, so it also erases it).
   */
  public void setDefaultState()
  {
    drawRubberBand(editor.state.dragRect);
  }

  /**
   * Draw the rubber band in XOR mode according to the tool's shape,
   * then restore paint mode.
   */
  public void drawRubberBand(Rectangle rectangle)
  {
    // XOR mode makes the same call both draw and erase: drawing a shape twice restores the pixels.
    graphics.setColor(Color.red);
    graphics.setXORMode(Color.blue);
    int left = rectangle.x;
    int top = rectangle.y;
    int right;
    int bottom;
    // Preserve the aspect ratio if in symmetric mode.
    if (symmetric)
    {
      // Symmetric mode uses the longer side for both.
      right = bottom = Math.max(rectangle.width, rectangle.height);
    }
    else
    {
      right = rectangle.width;
      bottom = rectangle.height;
    }
    switch (getShape())
    {
      case 1: // circle
        // For a circle, x and y are the centre and width and height are the radii.
        graphics.drawOval(left-right, top-bottom, right*2, bottom*2);
        break;
      case 2: // rectangle
        graphics.drawRect(left, top, right, bottom);
        break;
      case 3: // line
        // For a line, width and height are used as end coordinates, not offsets.
        graphics.drawLine(left, top, right, bottom);
        break;
    }
    // Restores paint mode so later drawing on this Graphics is not XORed.
    graphics.setPaintMode();
  }

  /**
   * Returns the cursor used for this tool.
   */
  abstract public Cursor getCursor();

  /**
   * Provides an indication of the rubber band style to draw:
   * 1 circle, 2 rectangle, 3 line.
   */
  abstract public int getShape();

}
