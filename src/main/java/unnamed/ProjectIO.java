package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

/**
 * The open project: its name, coordinate system, print texts and line width, whether it changed
 * since the last save, and the list of coordinate systems the dialogs offer. Opens the .agi
 * projects that ExportTask saves.
 */
public class ProjectIO {
  /**
   * Parallel lists filled once at start-up: a name and its projection share an index.
   */
  public static String[] projectionNames;
  public static Projection[] projectionEntries;

  public String name;
  public Projection projection;
  public String description;
  public String title;
  public String date;
  public JLabel header = new JLabel("");
  public float outlineWidth;
  public boolean modified;

  public ProjectIO() {
    initDefaults();
  }

  /**
   * Empties the project; the coordinate system is kept.
   */
  public void initDefaults() {
    name = "Projet";
    description = "";
    title = "";
    date = "";
    header.setText("");
    outlineWidth = 1.0f;
    modified = false;
  }

  /**
   * Asks for an .agi file in the projects directory and opens it in the project's coordinate
   * system.
   */
  public static void openAgi(Arpenter app) {
    JFileChooser chooser = new JFileChooser(Settings.projectsDir);
    chooser.setFileFilter(new FileFilter() {
      public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".agi");
      }

      public String getDescription() {
        return "*.agi";
      }
    });
    if (chooser.showOpenDialog(app.frame) == JFileChooser.APPROVE_OPTION)
      openFile(app, chooser.getSelectedFile(), app.project.projection);
  }

  public static void open(Arpenter app) {
    openAgi(app);
  }

  /**
   * saveAs false writes to the current file as "save" does, true asks for a file as "save as".
   */
  public static void save(Arpenter app, boolean saveAs) {
    app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, saveAs ? "save as" : "save"));
  }

  /**
   * Reads an .agi project (WGS-84 degrees, one tag per line) into the given coordinate system:
   * one theme per entity, as the GPS import makes them. Point heights go into
   * Arpenter.extraPoints. A missing height or GPS field is ignored. The file becomes the current
   * file, so "save" writes it back.
   */
  public static void openFile(Arpenter app, File file, Projection projection) {
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      String line;
      GeoPolygon poly = null;
      Polyline polyline = null;
      GeoPoint point = null;
      Hashtable attribs = null;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("<document")) {
          if (attributeValue(line, "name") != null) app.project.name = attributeValue(line, "name");
          if (attributeValue(line, "description") != null) app.project.description = attributeValue(line, "description");
        } else if (line.startsWith("<entity")) {
          String type = attributeValue(line, "type");
          attribs = new Hashtable();
          if ("area".equals(type)) poly = new GeoPolygon();
          else if ("line".equals(type)) polyline = new Polyline();
          else point = new GeoPoint();
        } else if (line.startsWith("<point") && attribs != null) {
          String z = attributeValue(line, "z");
          Coordinate c = Projection.project(new Coordinate(Double.parseDouble(attributeValue(line, "x")),
              Double.parseDouble(attributeValue(line, "y")), z == null ? 0 : Double.parseDouble(z)), projection);
          if (poly != null) poly.addPoint(c.x, c.y);
          else if (polyline != null) polyline.addPoint(c.x, c.y);
          else {
            point.set(c.x, c.y);
            if (z != null) Arpenter.extraPoints.addElement(new PointZ(c.x, c.y, Double.parseDouble(z)));
          }
        } else if (line.startsWith("<attrib") && attribs != null) {
          attribs.put(attributeValue(line, "name"), attributeValue(line, "value"));
        } else if (line.startsWith("</entity>") && attribs != null) {
          GpsDxfImporter.addImportedShape(app, file, poly, polyline, point, attribs);
          poly = null; polyline = null; point = null; attribs = null;
        }
      }
      in.close();
      app.project.projection = projection;
      app.project.modified = false;
      Settings.currentFile = file;
      app.mapView.recomputeScale(false);
      app.refreshView();
      app.updateTitle();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The value written as key="..." in an .agi tag, with ExportTask's XML escapes undone; null
   * when the tag has no such attribute.
   */
  private static String attributeValue(String tag, String key) {
    int start = tag.indexOf(" " + key + "=\"");
    if (start < 0) return null;
    start += key.length() + 3;
    String value = tag.substring(start, tag.indexOf("\"", start));
    return value.replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
  }
}
