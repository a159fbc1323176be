/*
 * Imports GPS text exports and DXF drawings into the open project as new map themes, one theme for
 * each imported shape. Each import method asks for a file and a datum, shows a wait dialog and
 * calls a parse method. The parser reads the file line by line, building a point, line or polygon
 * plus a table of attributes, and hands each finished shape to addImportedShape, which wraps it in
 * a styled theme and registers it with the application. DXF reading goes through readDxfLine,
 * whose static counter tells group-code lines from value lines; parseDxfFile resets that counter
 * before reading.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Color;
import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class GpsDxfImporter {
  
  /** Import a GPS waypoint/track text file. */
  public static void importGpsFile(Arpenter app) {
    JFileChooser chooser = new JFileChooser(Settings.userDir);
    int retCode = chooser.showOpenDialog(app.frame);
    switch (retCode) {
      case JFileChooser.APPROVE_OPTION:
        DatumDialog datumDialog = new DatumDialog(app);
        // Cancel ends the import and leaves the project datum as it was.
        if (datumDialog.selectedDatum == null) break;
        // The chosen datum becomes the project datum, the same one parseGpsFile projects every
        // coordinate into.
        app.project.projection = datumDialog.selectedDatum;
        Dialog waitDialog = ExportTask.showWaitDialog(app);
        parseGpsFile(app, chooser.getSelectedFile(), datumDialog.selectedDatum);
        app.project.projection = datumDialog.selectedDatum;
        waitDialog.dispose();
        break;
    }
  }
  
  /** Parse a GPS file to obtain the waypoints and tracks for display. */
  public static void parseGpsFile(Arpenter app, File file, Projection datum) {
    // Any exception, such as a missing field or a parse error, ends the import with a message.
    // Shapes already added stay in the project, and the view is not refreshed.
    BufferedReader in = null;
    try {
      in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      String line = null;
      int lineNum = 0;
      GeoPolygon poly = null;
      Polyline polyline = null;
      GeoPoint point = null;
      Hashtable attribs = null;
      double x = 0;
      boolean addShape = false;
      // Lines are trimmed before the prefix tests, so leading spaces do not hide a record type.
      while ((line = in.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("Waypoint")) {
          // Tab-separated waypoint record: field 1 is the name, 2 the description, 4 the position
          // in the form parseCoordinate reads, and 5 the altitude, kept as text. Each waypoint is
          // flagged for adding at once, so it becomes its own point theme.
          String[] fields = line.split("\t");
          String name = fields[1];
          String desc = fields[2];
          System.out.println(parseCoordinate(fields[4]));
          Coordinate coord = Projection.project(parseCoordinate(fields[4]), datum);
          point = new GeoPoint();
          point.set(coord.x, coord.y);
          attribs = new Hashtable();
          attribs.put("Name", name);
          attribs.put("Description", desc);
          attribs.put("Altitude", fields[5]);
          addShape = true;
        } else if (line.startsWith("Trackpoint")) {
          // Trackpoint must be tested before Track, because every Trackpoint line also starts with
          // Track. Its point joins the polyline opened by the last Track or header line; with none
          // open, polyline is null and the import stops with the error message.
          String[] fields = line.split("\t");
          System.out.println("Trackpoint: " + parseCoordinate(fields[1]));
          Coordinate coord = Projection.project(parseCoordinate(fields[1]), datum);
          polyline.addPoint(coord.x, coord.y);
        } else if (line.startsWith("Track")) {
          // Opens a new polyline named by field 1, with field 4 stored as its path length; the
          // Trackpoint lines that follow fill it.
          String[] fields = line.split("\t");
          String name = fields[1];
          String pathLength = fields[4];
          System.out.println("Track: " + name);
          polyline = new Polyline();
          attribs = new Hashtable();
          attribs.put("Name", name);
          attribs.put("Path Length", pathLength);
        } else if (line.startsWith("H  LATITUDE")) {
          // track header line: start a new line
          polyline = new Polyline();
          // Tracks opened by this header all get the name LIGNE and no other attribute.
          attribs = new Hashtable();
          attribs.put("Name", "LIGNE");
        } else if (line.startsWith("T ")) {
          // Split on single spaces: token 2 is latitude and token 3 longitude, each a hemisphere
          // letter followed by decimal degrees; S and W make the value negative, so S12.5 gives
          // -12.5.
          String[] fields = line.split(" ");
          double ylat = Double.parseDouble(fields[2].substring(1, fields[2].length()));
          if (fields[2].startsWith("S")) ylat = -ylat;
          double xlon = Double.parseDouble(fields[3].substring(1, fields[3].length()));
          if (fields[3].startsWith("W")) xlon = -xlon;
          Coordinate position = new Coordinate(xlon, ylat, 0);
          Coordinate target = Projection.project(position, datum);
          polyline.addPoint(target.x, target.y);
        } else if (line.equals("")) {
          // A blank line closes the current track only if it holds at least one point; an empty
          // polyline stays open and keeps collecting points.
          if (polyline != null && polyline.numPoints > 0) {
            addShape = true;
          }
        }
        // After a shape is added every builder variable is cleared, so the next record starts with
        // no shape pending.
        if (addShape) {
          addImportedShape(app, file, poly, polyline, point, attribs);
          poly = null; polyline = null; point = null; attribs = null;
          addShape = false;
        }
      }
      // A track not followed by a blank line is still added when the file ends.
      if (polyline != null && polyline.numPoints > 0) {
        addImportedShape(app, file, poly, polyline, point, attribs);
      }
      app.refreshView();
      app.mapView.setDirty(false);
      app.project.modified = true;
      in.close();
      in = null;
    } catch (Exception e) {
      try { if (in != null) in.close(); } catch (IOException ignored) { }
      JOptionPane.showMessageDialog(app.frame, "Impossible d'importer le fichier :\n" + file, "ArpentGIS", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Wraps one imported shape in its own theme and registers it. Only the first non-null of poly,
   * polyline and point is used, in that order, and the outline colour shows its kind: blue for a
   * polygon, green for a line, red for a point. attribs must not be null and all its values must
   * be Strings; its Name entry, when present, replaces the default theme name.
   */
  public static void addImportedShape(Arpenter app, File file, GeoPolygon poly, Polyline polyline, GeoPoint point, Hashtable attribs) {
    Color f1 = Color.white;
    Color f2 = Color.red;
    String defaultName = "";
    ShapeFactory factory = new ShapeFactory();
    if (poly != null) {
      defaultName = "Polygone";
      // Polygons are closed by repeating the first vertex when the last differs: (0,0),(1,0),(1,1)
      // becomes four points ending at (0,0). A polygon with no points is left as is.
      if (poly.numPoints > 0 && (poly.xs[0] != poly.xs[poly.numPoints - 1] || poly.ys[0] != poly.ys[poly.numPoints - 1])) {
        poly.addPoint(poly.xs[0], poly.ys[0]);
      }
      factory.addPolygon(poly);
      f2 = new Color(0, 50, 200);
    } else if (polyline != null) {
      defaultName = "Ligne";
      factory.addLine(polyline);
      f2 = new Color(0, 200, 0);
    } else if (point != null) {
      defaultName = "Point";
      factory.addPoint(point);
    }
    Theme theme = new Theme(factory);
    if (attribs.get("Name") != null) {
      defaultName = (String)attribs.get("Name");
    }
    theme.name = defaultName;
    theme.outline = new LineStyle(false, true, f1, f2, 2, true);
    theme.setStyle(new ColorPicker(f1));
    ValueHolder classifier = new ValueHolder();
    theme.setClassifier(classifier);
    classifier.addListener(app);
    // add columns and rows
    Attribute[] attributes = new Attribute[attribs.size()];
    int n = 0;
    // Each attribute becomes a column with one row, row 0, since the theme holds one shape.
    // Hashtable enumeration order is unspecified, so column order need not follow the order of the
    // put calls.
    for (Enumeration attNames = attribs.keys(); attNames.hasMoreElements(); ) {
      String columnName = (String)attNames.nextElement();
      String attrib = (String)attribs.get(columnName);
      DataSeries column = new DataSeries();
      column.name = columnName;
      // add row to column
      column.putLabel(0, attrib);
      attributes[n++] = column;
    }
    app.themes.add(theme, attributes, file);
    if (app.mapView.getLayers().size() == 1)
      app.mapView.addLayer(theme);
  }
  
  /** Converts a degrees and minutes string into a lat/lon coordinate */
  public static Coordinate parseCoordinate(String coordinate) {
    // Expects four space-separated tokens: hemisphere letter with degrees, then minutes, for
    // latitude and then longitude. Minutes are scaled by 100/60 and divided by 100, which is
    // minutes/60: N45 30 E2 15 gives latitude 45.5 and longitude 2.25.
    String[] dms = coordinate.split(" ");
    double ylat = Double.parseDouble(dms[0].substring(1, dms[0].length()));
    ylat += (Double.parseDouble(dms[1]) * 100 / 60) / 100.0d;
    // The sign is applied after the minutes are added, so S45 30 gives -45.5, not -44.5.
    if (dms[0].startsWith("S")) ylat = -ylat;
    double xlon = Double.parseDouble(dms[2].substring(1, dms[2].length()));
    xlon += (Double.parseDouble(dms[3]) * 100 / 60) / 100.0d;
    if (dms[2].startsWith("W")) xlon = -xlon;
    return new Coordinate(xlon, ylat, 0);
  }
  
  /**
   * Count of lines read by readDxfLine since parseDxfFile last reset it; static, so shared by
   * every caller.
   */
  public static int lineCount = 0;
  /**
   * True when the last line readDxfLine returned sits at an odd position, the group-code line of a
   * DXF code/value pair.
   */
  public static boolean oddLine = false;
  
  /** Import a DXF file. */
  public static void importDxfFile(Arpenter app) {
    JFileChooser chooser = new JFileChooser(Settings.userDir);
    chooser.addChoosableFileFilter(new FileFilter() {
      public boolean accept(File f) {
        if (f.isDirectory()) return true;
        return f.getName().toLowerCase().endsWith(".dxf");
      }
      public String getDescription() {
        return "*.dxf";
      }
    });
    int retCode = chooser.showOpenDialog(app.frame);
    switch (retCode) {
      case JFileChooser.APPROVE_OPTION:
        // The datum chosen here describes the DXF file's own coordinates; they are converted into
        // the current project datum, which stays unchanged.
        DatumDialog datumDialog = new DatumDialog(app, "Système de coordonnées du fichier DXF :");
        if (datumDialog.selectedDatum == null) break;
        Dialog waitDialog = ExportTask.showWaitDialog(app);
        parseDxfFile(app, chooser.getSelectedFile(), datumDialog.selectedDatum, app.project.projection);
        waitDialog.dispose();
        break;
    }
  }
  
  /** Parse DXF to obtain the points, lines and polygons for display. */
  public static void parseDxfFile(Arpenter app, File file, Projection datumOrig, Projection datumTarget) {
    BufferedReader in = null;
    try {
      System.out.println("datumOrig: " + datumOrig.getName());
      System.out.println("datumTarget: " + datumTarget.getName());
      in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      String line = null;
      // The counter must restart at zero so that code lines, which come first in each pair, land
      // on odd counts.
      lineCount = 0;
      int lineNum = 0;
      GeoPolygon poly = null;
      Polyline polyline = null;
      GeoPoint point = null;
      Hashtable attribs = null;
      double x = 0;
      // Collects the bounds of every imported shape for the view extent set at the end.
      Envelope envelope = new Envelope();
      boolean lineHeld = false;
      boolean addShape = false;
      // Sequence number in shape names; it grows only when a shape is added, so a point and then a
      // polyline are named Point 1 and Ligne 2.
      int i = 1;
      // When lineHeld is set, the "0" already held in line is handled again instead of a new line
      // being read.
      while (lineHeld || (line = readDxfLine(in)) != null) {
        lineHeld = false;
        // Group code 0 starts an entity, and the next line names its type. readDxfLine does not
        // trim value lines, hence the trim here. A value line reading 0 (layer 0) is no code.
        if (oddLine && line.equals("0")) {
          // new object
          String section = readDxfLine(in).trim();
          // The line after code 0 names the entity; other types such as LINE or TEXT match no
          // branch and their lines are passed over.
          if (section.equals("POINT")) {
            // Lines are skipped until one reads 10, then 20; the value line after each is x, then
            // y. If the file ends first, readDxfLine returns null, equals throws, and the import
            // ends with the error message.
            while (!readDxfLine(in).equals("10")) { }
            // line reads "10"
            double xlon = Double.parseDouble(readDxfLine(in));
            while (!readDxfLine(in).equals("20")) { }
            // line reads "20"
            double ylat = Double.parseDouble(readDxfLine(in));
            Coordinate position = new Coordinate(xlon, ylat, 0);
            if (datumOrig != null)
              position = Projection.convert(position, datumOrig, datumTarget);
            point = new GeoPoint();
            point.set(position.x, position.y);
            attribs = new Hashtable();
            attribs.put("Name", "Point " + i);
            envelope.addPoint(point);
            addShape = true;
          }
          if (section.equals("POLYLINE")) {
            // Scans the POLYLINE header for code 70 (flags) or the next code 0, whichever comes
            // first. Only a flag value of exactly 1 gives a polygon; 0 or 8 give a polyline.
            while ((line = readDxfLine(in)) != null) {
              if (oddLine && line.equals("70")) {
                if (Integer.parseInt(readDxfLine(in).trim()) == 1) {
                  // object is a polygon
                  poly = new GeoPolygon();
                } else {
                  // object is a polyline geometry
                  polyline = new Polyline();
                }
                attribs = new Hashtable();
                attribs.put("Name", "Ligne " + i);
                break;
              } else if (oddLine && line.equals("0")) { // no flags: treat as a polyline and process this "0" again
                polyline = new Polyline();
                attribs = new Hashtable();
                attribs.put("Name", "Ligne " + i);
                lineHeld = true;
                break;
              }
            }
          }
          if (section.equals("VERTEX")) {
            // Vertices are kept only while a POLYLINE is open; otherwise they are ignored.
            if (poly != null || polyline != null) {
              while (!readDxfLine(in).equals("10")) { }
              // line reads "10"
              double xlon = Double.parseDouble(readDxfLine(in));
              while (!readDxfLine(in).equals("20")) { }
              // line reads "20"
              double ylat = Double.parseDouble(readDxfLine(in));
              Coordinate position = new Coordinate(xlon, ylat, 0);
              if (datumOrig != null)
                position = Projection.convert(position, datumOrig, datumTarget);
              if (polyline != null) {
                polyline.addPoint(position.x, position.y);
              } else {
                // add point to polygon object
                poly.addPoint(position.x, position.y);
              }
            }
          }
          if (section.equals("SEQEND")) {
            // SEQEND ends the open POLYLINE: its bounds go into the envelope and it is queued for
            // adding; addImportedShape closes a polygon later.
            if (poly != null || polyline != null) {
              if (poly != null) {
                envelope.include(poly.toBounds());
              }
              if (polyline != null) {
                envelope.include(polyline.toBounds());
              }
              addShape = true;
            }
          }
          if (section.equals("LWPOLYLINE")) {
            // lightweight polyline
            attribs = new Hashtable();
            attribs.put("Name", "Ligne " + i);
            // Code 90 holds the vertex count and code 70 the flags; exactly nb coordinate pairs
            // are then read, so the count must match the vertices in the file.
            while (!readDxfLine(in).equals("90")) { }
            int nb = Integer.parseInt(readDxfLine(in).trim());
            System.out.println("nb: " + nb);
            while (!readDxfLine(in).equals("70")) { }
            // line reads "70"
            if (Integer.parseInt(readDxfLine(in).trim()) == 1) {
              // object is a polygon
              poly = new GeoPolygon();
            } else {
              // object is a polyline geometry
              polyline = new Polyline();
            }
            for (int k = 0; k < nb; k++) {
              while (!readDxfLine(in).equals("10")) { }
              // line reads "10"
              double xlon = Double.parseDouble(readDxfLine(in));
              while (!readDxfLine(in).equals("20")) { }
              // line reads "20"
              double ylat = Double.parseDouble(readDxfLine(in));
              Coordinate position = new Coordinate(xlon, ylat, 0);
              if (datumOrig != null)
                position = Projection.convert(position, datumOrig, datumTarget);
              if (polyline != null) {
                polyline.addPoint(position.x, position.y);
              } else {
                // add point to polygon object
                poly.addPoint(position.x, position.y);
              }
            }
            addShape = true;
          }
          if (section.equals("EOF")) {
            break;
          }
        }
        // The name counter advances and the builders are cleared so the next entity does not reuse
        // this shape.
        if (addShape) {
          addImportedShape(app, file, poly, polyline, point, attribs);
          i++;
          poly = null; polyline = null; point = null; attribs = null;
          addShape = false;
        }
      }
      if (polyline != null && polyline.numPoints > 0) {
        addImportedShape(app, file, poly, polyline, point, attribs);
      }
      // The new extent is the union of the imported shapes and the view's previous extent, so
      // existing layers stay inside it.
      envelope.include(app.mapView.envelope);
      app.mapView.envelope = envelope;
      app.refreshView();
      app.mapView.setDirty(false);
      app.project.modified = true;
      in.close();
      in = null;
    } catch (Exception e) {
      try { if (in != null) in.close(); } catch (IOException ignored) { }
      JOptionPane.showMessageDialog(app.frame, "Impossible d'importer le fichier :\n" + file, "ArpentGIS", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Reads one line and updates the static counters. Code lines are trimmed so callers can compare
   * them with equals; value lines come back untrimmed for callers to trim or parse. At end of file
   * it returns null without counting.
   */
  public static String readDxfLine(BufferedReader in) throws IOException {
    String line = in.readLine();
    if (line == null) return null;
    lineCount++;
    oddLine = (lineCount % 2 == 1);
    if (oddLine) line = line.trim();
    return line;
  }
  
}
