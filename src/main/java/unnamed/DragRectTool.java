package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class DragRectTool extends Tool
{
  public Image        buffer;
  public boolean restrictToBounds = true;

  public DragRectTool ()
  {
  }
  
  public Cursor getCursor () {
    return new Cursor (Cursor.HAND_CURSOR);
  }

  public void onPress ()
  {
    graphics.setPaintMode();
    Rectangle r = editor.getBounds();
    if (buffer == null) buffer = editor.createImage(r.width,r.height);
    Graphics g = buffer.getGraphics();
    g.setColor (editor.getBackground());
    g.fillRect (0, 0, r.width, r.height);
    g.drawImage (((MapCanvas)editor).offscreenImage,  state.dragScreen[0]-state.pressScreen[0],  state.dragScreen[1]-state.pressScreen[1], editor);
    graphics.drawImage (buffer, 0, 0, editor);
    graphics.setXORMode (Color.blue);
  }
  
  public void onDrag ()
  {
    Envelope ext = editor.view.getViewport();
    Envelope shifted = new Envelope(
      ext.x + (state.startPosition[0] - state.endPosition[0]),
      ext.y + (state.startPosition[1] - state.endPosition[1]),
      ext.width,
      ext.height
    );
    if (!restrictToBounds)
    {
      editor.view.setViewport(shifted);
    } else {
      if (editor.envelope.contains(shifted))
        editor.view.setViewport(shifted);
    }
  }
  
  public int getShape () {
    return -1;
  }
}
