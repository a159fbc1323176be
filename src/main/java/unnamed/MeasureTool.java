package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;

public class MeasureTool extends Tool
{
  public GeoPoint   startPoint, endPoint;
  public int[] startScreen, endScreen;

  public MeasureTool ()
  {
  }
  
  public int getShape () {
    return 2;
  }
  
  public Cursor getCursor () {
    return new Cursor (Cursor.CROSSHAIR_CURSOR);
  }

  public void onPress ()
  {
    editor.repaint();
    
    graphics.setPaintMode();
    
      if (startScreen == null)
      {
        startPoint = editor.state.mapPoint;
        startPoint = new GeoPoint(startPoint.x, startPoint.y);
        startScreen = editor.view.toPixelPoint (startPoint);
      }
      
      endPoint = editor.state.mapPoint;
      endScreen = editor.view.toPixelPoint (endPoint);
      
      int x1 = startScreen[0];
      int y1 = startScreen[1];
      int x2 = endScreen[0];
      int y2 = endScreen[1];

      Graphics2D g = (Graphics2D)graphics;
      g.setColor(Color.black);
      g.setStroke(new BasicStroke(6));
      g.drawLine(x1, y1, x2, y2);
      g.setColor(Color.lightGray);
      g.setStroke(new BasicStroke(4));
      g.drawLine(x1, y1, x2, y2);
      g.setStroke(new BasicStroke(1));
      
      GeoPolygon line = new Polyline();
      line.addPoint(startPoint);
      line.addPoint(endPoint);
      
      double len = line.getLength();
      String s = ""+AppUtil.roundTo2Places(len);
      s = s + " m";
      
      Font f = new Font("Helvetica", Font.BOLD, 12);
      g.setFont(f);
      g.setColor(Color.white);
      g.drawString(s, x1 + ((x2 - x1)/2) + 1, y1 + ((y2 - y1)/2) + 0);
      g.drawString(s, x1 + ((x2 - x1)/2) + 0, y1 + ((y2 - y1)/2) + 1);
      g.drawString(s, x1 + ((x2 - x1)/2) - 1, y1 + ((y2 - y1)/2) + 0);
      g.drawString(s, x1 + ((x2 - x1)/2) + 0, y1 + ((y2 - y1)/2) - 1);
      g.setColor(Color.black);
      g.drawString(s, x1 + ((x2 - x1)/2) + 0, y1 + ((y2 - y1)/2) + 0);
  }

  public void onRelease () {
  }
  
  public void onDrag ()
  {
    startScreen = null;
  }
}
