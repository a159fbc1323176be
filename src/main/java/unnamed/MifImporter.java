/*
 * Imports a MIF vector file and its companion .mid attribute file as a single theme holding every
 * shape. importMifFile asks for the file and a datum, makes that datum the project's, and calls
 * parseMifFile. That method loads both files through ShapeDataLoader, copies each point, line and
 * polygon into one ShapeFactory with its index as record number, then builds one attribute column
 * per data column with one row per shape, registers the theme and widens the map extent.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Color;
import java.awt.Dialog;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/** Provides methods for importing vector MIF files. */
public class MifImporter {
  
  public static void importMifFile(Arpenter app) {
    JFileChooser chooser = new JFileChooser(Settings.userDir);
    chooser.addChoosableFileFilter(new FileFilter() {
      public boolean accept(File f) {
        if (f.isDirectory()) return true;
        return f.getName().toLowerCase().endsWith(".mif");
      }
      public String getDescription() {
        return "*.mif";
      }
    });
    int retCode = chooser.showOpenDialog(app.frame);
    switch (retCode) {
      case JFileChooser.APPROVE_OPTION:
        DatumDialog dlg = new DatumDialog(app);
        // Cancel ends the import and leaves the project datum as it was.
        if (dlg.selectedDatum == null) break;
        app.project.projection = dlg.selectedDatum;
        Dialog waitDialog = ExportTask.showWaitDialog(app);
        parseMifFile(app, chooser.getSelectedFile(), dlg.selectedDatum);
        app.project.projection = dlg.selectedDatum;
        waitDialog.dispose();
        break;
    }
  }
  
  public static void parseMifFile(Arpenter app, File file, Projection projection) {
    try {
      Envelope envelope = new Envelope();
      String path = file.getAbsolutePath();
      // The attribute path is the MIF path with its extension replaced: /data/roads.mif looks for
      // /data/roads.mid, then /data/roads.MID; if neither exists the path without extension is
      // passed on.
      String dataPath = path.substring(0, path.lastIndexOf("."));
      if (new File(dataPath + ".mid").exists()) {
        dataPath = dataPath + ".mid";
      } else if (new File(dataPath + ".MID").exists()) {
        dataPath = dataPath + ".MID";
      }
      ShapeDataLoader mifLoader = new ShapeDataLoader(path, dataPath);
      mifLoader.load();
      String fileName = file.getName();
      Color f1 = Color.white;
      Color f2 = Color.red;
      ShapeFactory factory = new ShapeFactory();
      factory.setType(1);
      // Each geometry gets its loop index n as record number, so shape n lines up with row n of
      // the attribute columns; objects of other types are skipped but still use up their index.
      for (int n = 0; n < mifLoader.shapes.size(); n++) {
        Coordinate coord = null;
        Polyline poly = null;
        GeoPolygon polygon = null;
        Object object = mifLoader.shapes.elementAt(n);
        if (object instanceof Coordinate) {
          // this is a Point object
          coord = (Coordinate)object;
          GeoPoint pnt = new GeoPoint(coord.x, coord.y);
          factory.addPoint(new GeoPoint(n, coord.x, coord.y));
          envelope.addPoint(pnt);
        } else if (object instanceof PolylineChain) {
          // this is a Polyline object
          PolylineChain mifLine = (PolylineChain)object;
          poly = new Polyline();
          for (int i = 0; i < mifLine.points.size(); i++) {
            Coordinate mifCoord = (Coordinate)mifLine.points.elementAt(i);
            poly.addPoint(mifCoord.x, mifCoord.y);
          }
          factory.addLine(new Polyline(n, poly.xs, poly.ys, poly.numPoints));
          // The outline colour is set by the last line or polygon read, green or blue; a file with
          // only points keeps red.
          f2 = new Color(0, 200, 0);
          envelope.include(poly.toBounds());
        } else if (object instanceof PointChain) {
          // this is a Polygon object
          PointChain mifPoly = (PointChain)object;
          polygon = new GeoPolygon();
          for (int i = 0; i < mifPoly.points.size(); i++) {
            Coordinate mifCoord = (Coordinate)mifPoly.points.elementAt(i);
            polygon.addPoint(mifCoord.x, mifCoord.y);
          }
          factory.addPolygon(new GeoPolygon(n, polygon.xs, polygon.ys, polygon.numPoints));
          f2 = new Color(0, 50, 200);
          envelope.include(polygon.toBounds());
        }
      }
      factory.setType(16);
      Theme theme = new Theme(factory);
      theme.name = fileName;
      theme.outline = new LineStyle(false, true, f1, f2, 2, true);
      theme.setStyle(new ColorPicker(f1));
      ValueHolder vh = new ValueHolder();
      theme.setClassifier(vh);
      vh.addListener(app);
      // add columns and rows
      Attribute[] attributes = new Attribute[mifLoader.columnNames.size()];
      int n = 0;
      for (Enumeration attNames = mifLoader.columnNames.elements(); attNames.hasMoreElements(); ) {
        String columnName = (String)attNames.nextElement();
        System.out.println("     - Attrib key: " + columnName);
        DataSeries column = new DataSeries();
        column.name = columnName;
        // For each row a map from every column name to that row's value, turned into text, is
        // rebuilt and this column's entry taken; with duplicate column names the last wins. rows
        // must hold at least one entry per shape.
        for (int i = 0; i < mifLoader.shapes.size(); i++) {
          // add row to column
          Hashtable values = new Hashtable();
          Vector rowValues = (Vector)mifLoader.rows.elementAt(i);
          for (int j = 0; j < mifLoader.columnNames.size(); j++)
            values.put("" + mifLoader.columnNames.elementAt(j), "" + rowValues.elementAt(j));
          String attrib = (String)values.get(columnName);
          System.out.println("     key: " + columnName + ", " + values.size() + " = " + attrib);
          if (attrib == null) attrib = "";
          column.putLabel(i, attrib);
        }
        attributes[n++] = column;
      }
      app.themes.add(theme, attributes, file);
      if (app.mapView.getLayers().size() == 1)
        app.mapView.addLayer(theme);
      // The view's extent becomes the union of its previous extent and the bounds of every
      // imported shape.
      envelope.include(app.mapView.envelope);
      app.mapView.envelope = envelope;
      app.refreshView();
      app.mapView.setDirty(false);
      app.project.modified = true;
      app.refreshView();
      app.mapView.setDirty(false);
      app.project.modified = true;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(app.frame, "Impossible d'importer le fichier :\n" + file, "ArpentGIS", JOptionPane.ERROR_MESSAGE);
    }
  }
  
}
