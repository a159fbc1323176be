package unnamed;

import java.awt.Cursor;

public class HandTool extends Tool
{
  public HandTool() {
  }
  
  public Cursor getCursor () {
    return new Cursor (Cursor.HAND_CURSOR);
  }
  
  public void onRelease ()
  {
    editor.centerOn(state.mapPoint);
    super.onRelease();
  }
  
  public int getShape () {
    return -1;
  }
}
