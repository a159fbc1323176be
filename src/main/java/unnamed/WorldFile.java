package unnamed;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class WorldFile {

  public double xOffset = 0D;
  public double yOffset = 0D;
  /**
   * Despite the name, this holds the image's full ground width, the scale multiplied by its pixel
   * count, as does pixelHeight for the height.
   */
  public double pixelWidth = 0D;
  public double pixelHeight = 0D;
  public double xScale = 0D;
  public double yScale = 0D;

  public boolean read(File worldFile, Image image) {
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(worldFile));
      String fileLine;
      int line = 0;
      while ( (fileLine = in.readLine()) != null ) {
        line++;
        if (line == 1) { xScale = Double.parseDouble(fileLine); }
        if (line == 4) { yScale = Double.parseDouble(fileLine); }
        if (line == 5) { xOffset = Double.parseDouble(fileLine); }
        if (line == 6) { yOffset = Double.parseDouble(fileLine); }
      }
      // abs keeps extents positive even though y scales are usually negative. For example, x scale
      // 0.5 with a 2000-pixel width gives 1000.
      pixelWidth = Math.abs(xScale * image.getWidth(null));
      pixelHeight = Math.abs(yScale * image.getHeight(null));
      in.close(); in = null;
    }
    catch(Exception e) {
        e.printStackTrace();
      try { if (in != null) in.close(); } catch (IOException ignored) { }
      // Any parse or I/O error returns false; fields set before the failure keep their new values.
      return false;
    }
    return true;
  }

  public Envelope getBounds() {
    // Passes the upper-left x, the bottom y (upper-left y minus the height) and the two extents.
    // For example, yOffset 5000 with height 800 gives y 4200.
    return new Envelope(xOffset, yOffset - pixelHeight, pixelWidth, pixelHeight);
  }

  public boolean write(File worldFile, Image image, Envelope extent) {
    try {

      // Local scales shadow the fields, so write leaves this object unchanged. For example, an
      // extent 1000 wide over 2000 pixels gives 0.5.
      double xScale = extent.width / image.getWidth(null);
      double yScale = extent.height / image.getHeight(null);
      // The y scale is forced negative because rows run downward from the upper-left corner.
      if ( yScale > 0.0 )
        yScale = -yScale;

      // Rotation terms are always written as 0, with CRLF line ends, and the upper-left y is the
      // extent's bottom plus its height.
      String sTFW =
          xScale + "\r\n" +     // x-scale
          "0" + "\r\n" + // x rotation
          "0" + "\r\n" + // y rotation
          yScale + "\r\n" + // y-scale
          extent.x + "\r\n" + // upper-left x
          (extent.y + extent.height) + "\r\n" // upper-left y
          ;

      PrintWriter out =
        new PrintWriter(new BufferedWriter(new FileWriter(worldFile)));
      out.print(sTFW);
      out.flush();
      out.close();
      out = null;
    }
    catch(Exception e) {
        e.printStackTrace();
      return false;
    }
    return true;
  }

  public boolean writeDefault(File worldFile) {
    try {

      // Unlike write, this negates the yScale field itself, so the object keeps the negative value
      // afterwards.
      if ( yScale > 0.0 )
        yScale = -yScale;

      String sTFW =
          this.xScale + "\r\n" +     // x-scale
          "0" + "\r\n" + // x rotation
          "0" + "\r\n" + // y rotation
          yScale + "\r\n" + // y-scale
          xOffset + "\r\n" + // upper-left x
          yOffset + "\r\n" // upper-left y
          ;

      PrintWriter out =
        new PrintWriter(new BufferedWriter(new FileWriter(worldFile)));
      out.print(sTFW);
      out.flush();
      out.close();
      out = null;
    }
    catch(Exception e) {
        e.printStackTrace();
      return false;
    }
    return true;
  }

}
