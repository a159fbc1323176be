package unnamed;

import java.awt.Cursor;
import java.awt.Graphics;

public interface EditorTool
{
  /**
   * Must be called before handleEvent, since events use the editor's state.
   */
  public void attach(Editor editor);

  /**
   * Handle a tool event of the given id on the given graphics.
   */
  void handleEvent(Graphics g, int id);

  /**
   * Render decorations specific to this tool.
   */
  public void paint(Graphics graphics);

  /**
   * Return matching cursor for tool.
   */
  public Cursor getCursor();

}
