package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file jobs of the main window, each driven by its command and answered as a user would,
 * checked on what they write or load. Sample data sit around (600000, 2400000) in the default
 * projection (Lambert II étendu Grille).
 */
@Timeout(60)
public class FileJobsTest {
  @TempDir
  File dir;
  Arpenter app;

  @BeforeEach
  void open() throws Exception {
    app = AppFixture.start(dir);
  }

  @AfterEach
  void close() {
    ShapeChoiceSettings.ignoreM = false;
    AppFixture.stop(app);
  }

  // ---------------------------------------------------------------- helpers

  /** A shapefile set of one geometry with the attributes Name and Essence. */
  File shapeSet(String name, int type, Geometry geometry, String label) throws Exception {
    Vector geometries = new Vector();
    geometries.addElement(geometry);
    DataSeries names = new DataSeries();
    names.name = "Name";
    names.putLabel(0, label);
    DataSeries kinds = new DataSeries();
    kinds.name = "Essence";
    kinds.putLabel(0, "Chêne");
    ShpExporter.write(new File(dir, name), type, geometries, new Attribute[] { names, kinds });
    return new File(dir, name + ".shp");
  }

  File[] sampleSets() throws Exception {
    return new File[] {
        shapeSet("puits", ShpExporter.POINT, new GeoPoint(0, 600100, 2400200), "Puits"),
        shapeSet("chemin", ShpExporter.POLYLINE, new Polyline(0, new double[] { 600000, 600300 }, new double[] { 2400000, 2400400 }, 2), "Chemin"),
        shapeSet("parcelle", ShpExporter.POLYGON, new GeoPolygon(0, new double[] { 600000, 600100, 600100, 600000, 600000 },
            new double[] { 2400000, 2400000, 2400100, 2400100, 2400000 }, 5), "Parcelle") };
  }

  /** Loads the sample sets as "open" does for each chosen file. */
  void loadSample() throws Exception {
    final File[] sets = sampleSets();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          for (int i = 0; i < sets.length; i++) {
            String path = sets[i].getAbsolutePath();
            app.loadShapefile(path.substring(0, path.length() - 4));
          }
          app.refreshView();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
  }

  static File write(File file, String text) throws Exception {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** The file's text once it holds the marker (the exports write on their own thread). */
  static String waitFor(File file, String marker) throws Exception {
    for (int i = 0; i < 200; i++) {
      if (file.exists() && read(file).contains(marker)) return read(file);
      Thread.sleep(50);
    }
    throw new AssertionError("not written: " + file);
  }

  /** All rows of the data tree, one per line. */
  String treeText() {
    StringBuffer text = new StringBuffer();
    Enumeration rows = app.rootNode.preorderEnumeration();
    while (rows.hasMoreElements()) text.append(((DefaultMutableTreeNode) rows.nextElement()).toString()).append('\n');
    return text.toString();
  }

  /** The name of each theme of the list, after its last '/'. */
  Vector themeNames() {
    Vector names = new Vector();
    for (int i = 0; i < app.themes.getCount(); i++) {
      Theme theme = ((LayerEntry) app.themes.get(i)).theme;
      names.addElement(theme.name.substring(theme.name.lastIndexOf('/') + 1));
    }
    return names;
  }

  static AppFixture.Answer chooseFiles(final File... files) {
    return new AppFixture.Answer() {
      public void on(Window w) {
        JFileChooser chooser = (JFileChooser) AppFixture.find(w, JFileChooser.class);
        chooser.setSelectedFiles(files);
        chooser.setSelectedFile(files[0]);
        chooser.approveSelection();
      }
    };
  }

  /** Picks the coordinate system in the window's combo, then clicks the button. */
  static AppFixture.Answer datum(final String name, final String button) {
    return new AppFixture.Answer() {
      public void on(Window w) {
        ((JComboBox) AppFixture.find(w, JComboBox.class)).setSelectedItem(name);
        final javax.swing.AbstractButton b = AppFixture.button(w, button);
        // later: the button may open a modal window of its own, answered next
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            b.doClick();
          }
        });
      }
    };
  }

  void run(String command, AppFixture.Answer... answers) throws Exception {
    Thread answering = AppFixture.answer(answers);
    AppFixture.command(app, command);
    answering.join(20000);
  }

  /** Rewrites the .shp as a TerraSync one: a PolyLineZ record without M values. */
  static void writeLineZ(File shp, double x0, double y0, double x1, double y1) throws Exception {
    java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(100 + 8 + 112);
    b.putInt(9994).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(110);
    b.order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(13);
    b.putDouble(x0).putDouble(y0).putDouble(x1).putDouble(y1).putDouble(0).putDouble(0).putDouble(0).putDouble(0);
    b.order(java.nio.ByteOrder.BIG_ENDIAN).putInt(1).putInt(56);
    b.order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(13);
    b.putDouble(x0).putDouble(y0).putDouble(x1).putDouble(y1).putInt(1).putInt(2).putInt(0);
    b.putDouble(x0).putDouble(y0).putDouble(x1).putDouble(y1);
    b.putDouble(100).putDouble(120).putDouble(100).putDouble(120);
    Files.write(shp.toPath(), b.array());
  }

  // ---------------------------------------------------------------- jobs

  @Test
  public void openShapefilesShowsThemesAndTreeRows() throws Exception {
    app.settings.put("shapeChoice", "true");
    File[] sets = sampleSets();
    writeLineZ(sets[1], 600000, 2400000, 600300, 2400400);
    run("open", chooseFiles(sets), AppFixture.click("terrasync"));

    assertTrue(ShapeChoiceSettings.ignoreM);
    assertEquals("[puits, chemin, parcelle]", themeNames().toString());
    // the line and the area are map layers, all three are themes of the map
    assertEquals(2, app.mapView.getLayers().size());
    assertEquals(3, app.mapView.getThemes().size());
    String tree = treeText();
    assertTrue(tree.contains("Thème 1 'puits' (points)\n"), tree);
    assertTrue(tree.contains("Point 1 'Puits'\nX : 600100.0\nY : 2400200.0\nAttributs\nName : Puits\nEssence : Chêne\n"
        + "Coordonnées\n(X 600100.0, Y 2400200.0)\n"), tree);
    assertTrue(tree.contains("Ligne 2 'Chemin'\nPositions : 2\nLongueur : 500.0 m\n"), tree);
    assertTrue(tree.contains("Surface 3 'Parcelle'\nPositions : 5\nPérimètre : 400.0 m\nSurface : 10000.0 m2\n"
        + "Surface : 1.0 hectares\n"), tree);
    assertTrue(tree.contains("(X 600100.0, Y 2400100.0)\n"), tree);
  }

  static final String AGI = "<?xml version=\"1.0\"?>\r\n"
      + "<document name=\"Relevé_1\" description=\"Sortie &amp; terrain\">\r\n"
      + "  <stats entities=\"3\" positions=\"7\"/>\r\n\r\n"
      + "  <entity type=\"line\" class=\"chemins\">\r\n    <polyline>\r\n"
      + "      <point x=\"2.34880000\" y=\"48.85340000\" z=\"35.00000000\" date=\"2024-05-01\" time=\"10:00:00\" pdop=\"2.1\" sat=\"7\"/>\r\n"
      + "      <point x=\"2.35000000\" y=\"48.85400000\"/>\r\n    </polyline>\r\n"
      + "    <attrib name=\"Name\" value=\"Chemin &quot;haut&quot;\" type=\"text\"/>\r\n  </entity>\r\n"
      + "  <entity type=\"point\" class=\"puits\">\r\n    <data>\r\n"
      + "      <point x=\"2.3488\" y=\"48.8534\"/>\r\n    </data>\r\n"
      + "    <attrib name=\"Name\" value=\"Puits\" type=\"text\"/>\r\n"
      + "    <attrib name=\"Profondeur\" value=\"12\" type=\"text\"/>\r\n  </entity>\r\n"
      + "  <entity type=\"area\" class=\"parcelles\">\r\n    <polygon>\r\n"
      + "      <point x=\"2.3488\" y=\"48.8534\" z=\"0\"/>\r\n      <point x=\"2.3500\" y=\"48.8534\" z=\"0\"/>\r\n"
      + "      <point x=\"2.3500\" y=\"48.8540\" z=\"0\"/>\r\n      <point x=\"2.3488\" y=\"48.8540\" z=\"0\"/>\r\n    </polygon>\r\n"
      + "    <attrib name=\"Name\" value=\"Pré\" type=\"text\"/>\r\n  </entity>\r\n</document>\r\n";

  /** The geometry of the only object of the theme at the index. */
  Geometry geometry(int index) {
    Layer layer = ((LayerEntry) app.themes.get(index)).theme.layer;
    return ((IndexedShapeSource) layer).getGeometry(layer.getIndices(layer.getBounds(), 0)[0]);
  }

  /** The label of the named attribute of the only object of the theme at the index. */
  String attribute(int index, String name) {
    Attribute[] attributes = ((LayerEntry) app.themes.get(index)).styles;
    Geometry g = geometry(index);
    for (int i = 0; i < attributes.length; i++)
      if (attributes[i].getName().equals(name)) return attributes[i].getLabel(g.getId());
    return null;
  }

  @Test
  public void openAgiLoadsEntitiesInTheProjectProjection() throws Exception {
    File agi = write(new File(dir, "releve.agi"), AGI);
    run("open agi", AppFixture.chooseFile(agi));

    assertEquals("[Chemin \"haut\", Puits, Pré]", themeNames().toString());
    assertEquals("12", attribute(1, "Profondeur"));
    // Paris (2.3488 E, 48.8534 N) in Lambert II étendu: 600 902.72, 2 428 339.80
    GeoPoint puits = (GeoPoint) geometry(1);
    assertEquals(600902.72, puits.x, 0.05);
    assertEquals(2428339.80, puits.y, 0.05);
    assertEquals(2, ((Polyline) geometry(0)).numPoints);
    // the ring is closed on loading
    assertEquals(5, ((GeoPolygon) geometry(2)).numPoints);
    assertEquals("Relevé_1", app.project.name);
    assertEquals("Sortie & terrain", app.project.description);
    assertEquals(agi, Settings.currentFile);
    assertTrue(app.frame.getTitle().endsWith(agi.getPath()));
    assertFalse(app.project.modified);
    assertTrue(treeText().contains("Point 2 'Puits'\nX : 600902.7"), treeText());
  }

  @Test
  public void saveAsWritesAnAgiThatOpensAgainThenSaveRewritesIt() throws Exception {
    loadSample();
    run("save as", AppFixture.chooseFile(new File(dir, "projet")));
    ExportTask.waitForAgiExport();
    File agi = new File(dir, "projet.agi");
    assertEquals(agi, Settings.currentFile);
    assertFalse(app.project.modified);
    String text = read(agi);
    assertTrue(text.contains("<stats entities=\"3\" positions=\"8\"/>"), text);
    assertTrue(text.contains("<entity type=\"point\" class=\"puits\">"), text);
    assertTrue(text.contains("<attrib name=\"Essence\" value=\"Chêne\" type=\"text\"/>"), text);

    run("new project");
    assertEquals(0, app.themes.getCount());
    run("open agi", AppFixture.chooseFile(agi));
    assertEquals("[Puits, Chemin, Parcelle]", themeNames().toString());
    assertEquals("Chêne", attribute(2, "Essence"));
    GeoPoint puits = (GeoPoint) geometry(0);
    assertEquals(600100, puits.x, 0.01);
    assertEquals(2400200, puits.y, 0.01);
    assertEquals(500, ((Polyline) geometry(1)).getLength(), 0.01);
    assertEquals(10000, Math.abs(geometry(2).getArea()), 0.1);

    // "save" writes the current file again without asking
    assertTrue(agi.delete());
    run("save");
    ExportTask.waitForAgiExport();
    assertTrue(read(agi).contains("<attrib name=\"Name\" value=\"Parcelle\" type=\"text\"/>"));
  }

  @Test
  public void newProjectAsksToSaveTheModifiedProjectFirst() throws Exception {
    loadSample();
    run("new project", AppFixture.option(JOptionPane.YES_OPTION), AppFixture.chooseFile(new File(dir, "avant.agi")));
    String text = read(new File(dir, "avant.agi"));
    assertTrue(text.contains("<attrib name=\"Name\" value=\"Chemin\" type=\"text\"/>"), text);
    assertTrue(text.endsWith("</document>\r\n"));
    assertEquals(0, app.themes.getCount());
    assertEquals(0, app.mapView.getThemes().size());
    assertEquals("Projet ArpentGIS-PC", app.project.name);
    assertEquals(null, Settings.currentFile);
  }

  /** Closes the window's file chooser as its Cancel button does. */
  static AppFixture.Answer cancelChooser = new AppFixture.Answer() {
    public void on(Window w) {
      ((JFileChooser) AppFixture.find(w, JFileChooser.class)).cancelSelection();
    }
  };

  @Test
  public void newProjectKeepsTheProjectWhenItsSaveIsCancelled() throws Exception {
    loadSample();
    run("new project", AppFixture.option(JOptionPane.YES_OPTION), cancelChooser);
    assertEquals(3, app.themes.getCount());
    assertEquals(3, app.mapView.getThemes().size());
    assertTrue(app.project.modified);
  }

  @Test
  public void exitSavesThenRemovesTmpBeforeExiting() throws Exception {
    loadSample();
    String tmp = Settings.tmpDir;
    Settings.tmpDir = new File(dir, "tmp").getPath();
    new File(dir, "tmp").mkdirs();
    write(new File(dir, "tmp/KML_1.kml"), "x");
    final int[] status = { -1 };
    final String[] saved = { null };
    // stands in for the exit: notes the status and what was saved by then, and stops it
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(java.security.Permission p) {
      }

      public void checkExit(int code) {
        status[0] = code;
        try {
          saved[0] = read(new File(dir, "sortie.agi"));
        } catch (Exception e) {
        }
        throw new SecurityException("exit");
      }
    });
    try {
      run("exit", AppFixture.option(JOptionPane.YES_OPTION), AppFixture.chooseFile(new File(dir, "sortie")));
    } catch (java.lang.reflect.InvocationTargetException e) {
      assertTrue(e.getCause() instanceof SecurityException);
    } finally {
      System.setSecurityManager(null);
      Settings.tmpDir = tmp;
    }
    assertEquals(0, status[0]);
    assertFalse(new File(dir, "tmp").exists());
    assertTrue(saved[0].contains("class=\"parcelle\"") && saved[0].endsWith("</document>\r\n"), saved[0]);
  }

  @Test
  public void exitStopsWhenItsSaveIsCancelled() throws Exception {
    loadSample();
    String tmp = Settings.tmpDir;
    Settings.tmpDir = new File(dir, "tmp").getPath();
    final int[] status = { -1 };
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(java.security.Permission p) {
      }

      public void checkExit(int code) {
        status[0] = code;
        throw new SecurityException("exit");
      }
    });
    try {
      run("exit", AppFixture.option(JOptionPane.YES_OPTION), cancelChooser);
    } catch (java.lang.reflect.InvocationTargetException e) {
      assertTrue(e.getCause() instanceof SecurityException);
    } finally {
      System.setSecurityManager(null);
      Settings.tmpDir = tmp;
    }
    assertEquals(-1, status[0]);
    assertEquals(3, app.themes.getCount());
    assertTrue(app.project.modified);
  }

  @Test
  public void startWithFileArgumentAsksTheSystemThenOpensIt() throws Exception {
    File agi = write(new File(dir, "releve.agi"), AGI);
    Thread answering = new Thread() {
      public void run() {
        try {
          while (true) {
            for (final Window w : Window.getWindows())
              if (w instanceof DatumDialog && w.isShowing()) {
                Thread.sleep(300);
                SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                    try {
                      datum("Lambert 93", "OK").on(w);
                    } catch (Exception e) {
                      throw new RuntimeException(e);
                    }
                  }
                });
                return;
              }
            Thread.sleep(50);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    answering.setDaemon(true);
    answering.start();
    Arpenter.main(new String[] { agi.getPath() });

    Arpenter started = null;
    for (Window w : Window.getWindows())
      if (w instanceof javax.swing.JFrame && w != app.frame && w.isShowing())
        started = (Arpenter) ((javax.swing.JFrame) w).getJMenuBar().getMenu(0).getItem(0).getActionListeners()[0];
    assertNotNull(started);
    app.frame.dispose();
    app = started;
    assertEquals(6, app.project.projection.code);
    assertEquals("[Chemin \"haut\", Puits, Pré]", themeNames().toString());
    Coordinate expected = Projection.project(new Coordinate(2.3488, 48.8534, 0), new Projection(6));
    assertEquals(expected.x, ((GeoPoint) geometry(1)).x, 0.01);
    assertEquals(expected.y, ((GeoPoint) geometry(1)).y, 0.01);
    assertTrue(expected.y > 6800000);
  }

  @Test
  public void openRasterDrawsTheImageAtItsWorldFilePlace() throws Exception {
    java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(20, 10, java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = red.getGraphics();
    g.setColor(java.awt.Color.red);
    g.fillRect(0, 0, 20, 10);
    File png = new File(dir, "ortho.png");
    javax.imageio.ImageIO.write(red, "png", png);
    // 10 m pixels, upper-left corner at (600000, 2400100): the image covers 200 x 100 m
    write(new File(dir, "ortho.wld"), "10\n0\n0\n-10\n600000\n2400100\n");
    run("open raster", AppFixture.chooseFile(png));
    run("zoomEq");

    RasterInfo raster = ((LayerEntry) app.themes.get(0)).parent;
    assertEquals(600000, raster.metadata.x);
    assertEquals(2400000, raster.metadata.y);
    assertTrue(treeText().contains("Thème 1 (raster)\nType : image raster\nFichier : " + png), treeText());
    assertTrue(app.mapView.view.getViewport().contains(raster.metadata));
    final java.awt.image.BufferedImage map = new java.awt.image.BufferedImage(app.mapView.getWidth(), app.mapView.getHeight(),
        java.awt.image.BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        app.mapView.view.setViewport(new Envelope(599700, 2399700, 800, 800));
        app.mapView.drawContent(map.getGraphics());
      }
    });
    MapView view = app.mapView.view;
    int[] inside = view.toPixelPoint(600180, 2400030);
    int[] right = view.toPixelPoint(600220, 2400030);
    int[] below = view.toPixelPoint(600180, 2399980);
    assertEquals(0xff0000, map.getRGB(inside[0], inside[1]) & 0xffffff);
    assertEquals(0xffffff, map.getRGB(right[0], right[1]) & 0xffffff);
    assertEquals(0xffffff, map.getRGB(below[0], below[1]) & 0xffffff);
  }

  @Test
  public void aRasterWithoutWorldFileLeavesTheThemesAfterItDrawn() throws Exception {
    File png = new File(dir, "photo.png");
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 10, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
    // the program says the world file is missing and keeps the image, which has no place on the map
    run("open raster", AppFixture.chooseFile(png), AppFixture.option(JOptionPane.OK_OPTION));
    assertEquals(1, app.themes.getCount());
    loadSample();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        app.mapView.view.setViewport(new Envelope(599800, 2399800, 600, 600));
        app.mapView.paintImmediately(0, 0, app.mapView.getWidth(), app.mapView.getHeight());
      }
    });
    // the area's left edge is drawn
    int[] edge = app.mapView.view.toPixelPoint(600000, 2400050);
    assertFalse(0xffffff == (((java.awt.image.BufferedImage) app.mapView.offscreenImage).getRGB(edge[0], edge[1]) & 0xffffff));
  }

  @Test
  public void exportShpWritesOneSetPerThemeReadBack() throws Exception {
    loadSample();
    File out = new File(dir, "shp");
    out.mkdirs();
    run("export SHP", AppFixture.chooseFile(out));
    ShapeReader reader = new ShapeReader(new File(out, "parcelle_surfaces").toURI().toURL());
    Theme theme = reader.read();
    GeoPolygon area = (GeoPolygon) ((IndexedShapeSource) theme.layer).getGeometry(0);
    assertEquals(10000, Math.abs(area.getArea()), 1e-6);
    assertEquals(600100, area.toBounds().x + area.toBounds().width, 1e-6);
    assertEquals("Chêne", reader.getAttribute("Essence").getLabel(0));
    assertTrue(new File(out, "puits_points.shx").exists());
    assertTrue(new File(out, "chemin_lignes.dbf").exists());
  }

  @Test
  public void exportDxfWritesEntitiesWithTheirCoordinates() throws Exception {
    loadSample();
    run("export DXF", AppFixture.chooseFile(new File(dir, "plan")));
    String dxf = waitFor(new File(dir, "plan.dxf"), "EOF");
    assertTrue(dxf.contains("POINT\n  8\nPOINTS\n 62\n1\n 10\n600100"), dxf);
    assertTrue(dxf.contains("TEXT\n  8\nPOINTS_TEXTE\n 40\n1.5\n  1\nPuits\n"), dxf);
    assertTrue(dxf.contains("POLYLINE\n  8\nSURFACES\n 70\n1\n"), dxf);
    assertTrue(dxf.contains("VERTEX\n  8\nLIGNES\n 10\n600300"), dxf);
    assertTrue(dxf.contains("20\n2400400"), dxf);
  }

  @Test
  public void exportGpsTextWritesWaypointsAndTracksInWgs84() throws Exception {
    loadSample();
    app.project.name = "Relevé du jour";
    run("export text1", AppFixture.chooseFile(dir));
    // (600100, 2400200) in Lambert II étendu is 48.6004702 N, 2.3378646 E
    String wpt = waitFor(new File(dir, "CartoExplorer-Relevé_du_jour-WayPoints.wpt"), "W  000001");
    assertTrue(wpt.contains("W  000001 N48.6004702 E002.3378646 "), wpt);
    String track = waitFor(new File(dir, "CartoExplorer-Relevé_du_jour-objet3.trk"), "T  ");
    assertTrue(track.contains("H  LATITUDE    LONGITUDE"), track);
    assertEquals(5, track.split("\nT  N48\\.").length - 1, track);
    assertTrue(new File(dir, "CartoExplorer-Relevé_du_jour-objet2.trk").exists());
  }

  @Test
  public void exportAsciiWritesOneFilePerThemeInTheChosenSystem() throws Exception {
    loadSample();
    app.project.name = "P";
    final File out = new File(dir, "ascii");
    run("export text2", new AppFixture.Answer() {
      public void on(Window w) {
        ((AsciiExportDialog) w).dirField.setText(out.getPath());
        ((AsciiExportDialog) w).separatorField.setText("\\t");
        ((AsciiExportDialog) w).datumCombo.setSelectedItem("WGS-84");
        AppFixture.button(w, "ok").doClick();
      }
    });
    String points = read(new File(out, "ASCII-P-Theme_1_puits.txt"));
    assertTrue(points.startsWith("Nom\tLatitude\tLongitude\tAltitude\tEssence"), points);
    assertTrue(points.contains("Puits\t48.6004702"), points);
    assertTrue(points.contains("\t2.3378645"), points);
    assertTrue(points.contains("\t0.0\tChêne"), points);
    String area = read(new File(out, "ASCII-P-Theme_3_parcelle.txt"));
    assertTrue(area.startsWith("Nom\tEssence"), area);
    assertTrue(area.contains("Parcelle\tChêne"), area);
    assertTrue(area.contains("Parcelle\t5"), area);
  }

  @Test
  public void exportKmlWritesBesideTheChosenPath() throws Exception {
    loadSample();
    run("export kml", AppFixture.chooseFile(new File(dir, "carte")));
    String kml = waitFor(new File(dir, "carte.kml"), "</kml>");
    assertTrue(kml.contains("<kml xmlns=\"http://earth.google.com/kml/2.0\">"), kml);
    assertTrue(kml.contains("<name>Puits</name>"), kml);
    assertTrue(kml.contains("Nom : Puits<br>Essence : Chêne<br>"), kml);
    assertTrue(kml.contains("2.3378645"), kml);
    assertTrue(kml.contains("<outerBoundaryIs>"), kml);
  }

  @Test
  public void exportMapInfoWritesMifAndMidPerTheme() throws Exception {
    loadSample();
    run("export mapinfo", AppFixture.chooseFile(new File(dir, "mi")));
    String mif = waitFor(new File(dir, "mi_parcelle.mif"), "BRUSH");
    assertTrue(mif.contains("COORDSYS NONEARTH UNITS \"m\""), mif);
    assertTrue(mif.contains("COLUMNS 2"), mif);
    assertTrue(mif.contains("REGION  1"), mif);
    assertTrue(mif.contains("600100.00000000 2400100.00000000"), mif);
    assertEquals("\"Parcelle\";\"Chêne\"", waitFor(new File(dir, "mi_parcelle.mid"), "\n").trim());
    assertTrue(waitFor(new File(dir, "mi_puits.mif"), "SYMBOL").contains("POINT 600100.00000000 2400200.00000000"));
  }

  @Test
  public void viewInGoogleEarthWritesItsKml() throws Exception {
    loadSample();
    run("view_kml");
    File[] written = new File(dir, "tmp").listFiles();
    for (int i = 0; i < 100 && written.length == 0; i++) {
      Thread.sleep(50);
      written = new File(dir, "tmp").listFiles();
    }
    assertEquals(1, written.length);
    assertTrue(written[0].getName().matches("KML_\\d+\\.kml"));
    assertTrue(waitFor(written[0], "</kml>").contains("<name>Chemin</name>"));
  }

  @Test
  public void importMapSourceTextAddsWaypointsAndTracks() throws Exception {
    File gps = write(new File(dir, "gps.txt"), "Grid\tLat/Lon hddd mm.mmm'\nDatum\tWGS 84\n\n"
        + "Waypoint\tPuits\tVieux puits\t\tN48 51.204 E2 20.928\t35 m\n\n"
        + "Track\tTrace 1\t\t\t120 m\n"
        + "Trackpoint\tN48 51.204 E2 20.928\t\n"
        + "Trackpoint\tN48 51.264 E2 21.000\t\n\n");
    run("import mapsource", AppFixture.chooseFile(gps), AppFixture.click("ok"));

    assertEquals("[Puits, Trace 1]", themeNames().toString());
    assertEquals(13, app.project.projection.code);
    GeoPoint puits = (GeoPoint) geometry(0);
    assertEquals(600902.72, puits.x, 0.05);
    assertEquals(2428339.80, puits.y, 0.05);
    assertEquals("35 m", attribute(0, "Altitude"));
    assertEquals("Vieux puits", attribute(0, "Description"));
    assertEquals(2, ((Polyline) geometry(1)).numPoints);
    assertEquals("120 m", attribute(1, "Path Length"));
    assertTrue(app.project.modified);
  }

  @Test
  public void importDxfAddsPointsLinesAndAreas() throws Exception {
    File dxf = write(new File(dir, "plan.dxf"), "  0\nSECTION\n  2\nENTITIES\n"
        + "  0\nPOINT\n  8\nPOINTS\n 10\n600100.5\n 20\n2400200.25\n 30\n0.0\n"
        + "  0\nPOLYLINE\n  8\nSURFACES\n 66\n1\n 70\n1\n"
        + "  0\nVERTEX\n 10\n600000\n 20\n2400000\n  0\nVERTEX\n 10\n600100\n 20\n2400000\n"
        + "  0\nVERTEX\n 10\n600100\n 20\n2400100\n  0\nSEQEND\n"
        + "  0\nLWPOLYLINE\n  8\nLIGNES\n 90\n2\n 70\n0\n 10\n600000\n 20\n2400000\n 10\n600300\n 20\n2400400\n"
        + "  0\nENDSEC\n  0\nEOF\n");
    run("import DXF", AppFixture.chooseFile(dxf), AppFixture.click("ok"));

    assertEquals("[Point 1, Ligne 2, Ligne 3]", themeNames().toString());
    GeoPoint point = (GeoPoint) geometry(0);
    assertEquals(600100.5, point.x, 0.01);
    assertEquals(2400200.25, point.y, 0.01);
    // the area ring is closed on import
    assertEquals(4, ((GeoPolygon) geometry(1)).numPoints);
    assertEquals(5000, Math.abs(geometry(1).getArea()), 1);
    assertEquals(500, ((Polyline) geometry(2)).getLength(), 0.01);
  }

  @Test
  public void importDxfReadsEntitiesOnTheDefaultLayer() throws Exception {
    // layer "0": its value line reads 0, like the code that starts an entity
    File dxf = write(new File(dir, "calque0.dxf"), "  0\nSECTION\n  2\nENTITIES\n"
        + "  0\nPOLYLINE\n  8\n0\n 66\n1\n 70\n1\n"
        + "  0\nVERTEX\n  8\n0\n 10\n600000\n 20\n2400000\n  0\nVERTEX\n  8\n0\n 10\n600100\n 20\n2400000\n"
        + "  0\nVERTEX\n  8\n0\n 10\n600100\n 20\n2400100\n  0\nSEQEND\n  8\n0\n"
        + "  0\nPOINT\n  8\n0\n 10\n600050\n 20\n2400200\n  0\nENDSEC\n  0\nEOF\n");
    run("import DXF", AppFixture.chooseFile(dxf), AppFixture.click("ok"));

    assertEquals("[Ligne 1, Point 2]", themeNames().toString());
    assertTrue(geometry(0) instanceof GeoPolygon);
    assertEquals(5000, Math.abs(geometry(0).getArea()), 1);
    assertEquals(600050, ((GeoPoint) geometry(1)).x, 0.01);
  }

  /** Answers the error box of an import, keeping its text. */
  static AppFixture.Answer message(final String[] text) {
    return new AppFixture.Answer() {
      public void on(Window w) {
        JOptionPane pane = (JOptionPane) AppFixture.find(w, JOptionPane.class);
        text[0] = "" + pane.getMessage();
        pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
      }
    };
  }

  @Test
  public void importsThatCannotReadTheFileSaySo() throws Exception {
    // a waypoint without its altitude field, a DXF with decimal commas, a MIF without its MID
    File gps = write(new File(dir, "gps.txt"), "Waypoint\tPuits\tVieux puits\t\tN48 51.204 E2 20.928\n\n");
    File dxf = write(new File(dir, "plan.dxf"), "  0\nSECTION\n  2\nENTITIES\n"
        + "  0\nPOINT\n  8\nPOINTS\n 10\n600100,5\n 20\n2400200,25\n  0\nENDSEC\n  0\nEOF\n");
    File mif = write(new File(dir, "seul.mif"), "VERSION 300\nDELIMITER \";\"\nCOLUMNS 1\n  Name  CHAR (50)\nDATA\n\n"
        + "POINT 600100 2400200\n");
    String[] text = new String[1];
    // the third window is the wait box, left as it is
    run("import mapsource", AppFixture.chooseFile(gps), AppFixture.click("ok"), w -> { }, message(text));
    assertEquals("Impossible d'importer le fichier :\n" + gps, text[0]);
    text[0] = null;
    run("import DXF", AppFixture.chooseFile(dxf), AppFixture.click("ok"), w -> { }, message(text));
    assertEquals("Impossible d'importer le fichier :\n" + dxf, text[0]);
    text[0] = null;
    run("import mapinfo", AppFixture.chooseFile(mif), AppFixture.click("ok"), w -> { }, message(text));
    assertEquals("Impossible d'importer le fichier :\n" + mif, text[0]);
  }

  @Test
  public void importCancelledAtTheCoordinateSystemChangesNothing() throws Exception {
    File gps = write(new File(dir, "gps.txt"), "Waypoint\tPuits\tVieux puits\t\tN48 51.204 E2 20.928\t35 m\n\n");
    File mif = write(new File(dir, "parcelles.mif"), "VERSION 300\nDELIMITER \";\"\nCOLUMNS 1\n  Name  CHAR (50)\nDATA\n\n"
        + "POINT 600100 2400200\n");
    write(new File(dir, "parcelles.mid"), "\"Puits\"\n");
    File dxf = write(new File(dir, "plan.dxf"), "  0\nSECTION\n  2\nENTITIES\n"
        + "  0\nPOINT\n  8\nPOINTS\n 10\n600100\n 20\n2400200\n  0\nENDSEC\n  0\nEOF\n");
    Projection projection = app.project.projection;
    run("import mapsource", AppFixture.chooseFile(gps), AppFixture.click("cancel"));
    assertEquals(projection, app.project.projection);
    run("import mapinfo", AppFixture.chooseFile(mif), AppFixture.click("cancel"));
    assertEquals(projection, app.project.projection);
    run("import DXF", AppFixture.chooseFile(dxf), AppFixture.click("cancel"));
    assertEquals(0, app.themes.getCount());
  }

  @Test
  public void importMapInfoAddsOneThemeWithItsMidRows() throws Exception {
    File mif = write(new File(dir, "parcelles.mif"), "VERSION 300\nCharset \"WindowsLatin1\"\nDELIMITER \";\"\n"
        + "COORDSYS NONEARTH UNITS \"m\"\nCOLUMNS 2\n  Name  CHAR (50)\n  Essence  CHAR (50)\nDATA\n\n"
        + "POINT 600100.37 2400200.62\n    SYMBOL (50,65280,10)\n"
        + "REGION  1\n  5\n600000 2400000\n600100 2400000\n600100 2400100\n600000 2400100\n600000 2400000\n"
        + "    PEN (2,2,255)\n");
    write(new File(dir, "parcelles.mid"), "\"Puits\";\"Chêne\"\n\"Pré\";\"Hêtre\"\n");
    run("import mapinfo", AppFixture.chooseFile(mif), datum("Lambert 93", "ok"));

    assertEquals("[parcelles.mif]", themeNames().toString());
    assertEquals(6, app.project.projection.code);
    Layer layer = ((LayerEntry) app.themes.get(0)).theme.layer;
    int[] ids = layer.getIndices(layer.getBounds(), 0);
    assertEquals(2, ids.length);
    Attribute[] columns = ((LayerEntry) app.themes.get(0)).styles;
    assertEquals("Essence", columns[1].getName());
    GeoPoint point = (GeoPoint) ((IndexedShapeSource) layer).getGeometry(0);
    assertEquals("Chêne", columns[1].getLabel(point.getId()));
    assertEquals(600100.37, point.x, 0.001);
    assertEquals(2400200.62, point.y, 0.001);
    GeoPolygon area = (GeoPolygon) ((IndexedShapeSource) layer).getGeometry(1);
    assertEquals("Hêtre", columns[1].getLabel(area.getId()));
    assertEquals(10000, Math.abs(area.getArea()), 1e-6);
  }

  @Test
  public void convertPointsWritesAnAgiOfWgs84Points() throws Exception {
    File text = write(new File(dir, "bornes relevées.txt"), "B1;600902,72;2428339,80\nB2;601000;2428400\n");
    run("convert points", datum("Lambert II étendu Grille", "ok"), AppFixture.chooseFile(text));

    String agi = read(new File(dir, "bornes_relevées.agi"));
    assertTrue(agi.contains("<document name=\"bornes_relevées\""), agi);
    assertTrue(agi.contains("<stats entities=\"2\" positions=\"2\"/>"), agi);
    assertTrue(agi.contains("<attrib name=\"Name\" value=\"B1\" type=\"text\"/>"), agi);
    String x = agi.substring(agi.indexOf("<point x=\"") + 10);
    String y = x.substring(x.indexOf("y=\"") + 3);
    assertEquals(2.3488, Double.parseDouble(x.substring(0, x.indexOf('"'))), 1e-6);
    assertEquals(48.8534, Double.parseDouble(y.substring(0, y.indexOf('"'))), 1e-6);
  }

  // ---------------------------------------------------------------- rules and error paths

  @Test
  public void agiPointHeightsBecomeAltitudesAndMissingOnesAreSkipped() throws Exception {
    File agi = write(new File(dir, "h.agi"), "<document name=\"h\" description=\"\">\n"
        + "<entity type=\"point\" class=\"point\">\n<data>\n<point x=\"2.3488\" y=\"48.8534\" z=\"12.5\"/>\n</data>\n"
        + "<attrib name=\"Name\" value=\"Haut\" type=\"text\"/>\n</entity>\n"
        + "<entity type=\"point\" class=\"point\">\n<data>\n<point x=\"2.35\" y=\"48.86\"/>\n</data>\n"
        + "<attrib name=\"Name\" value=\"Sans\" type=\"text\"/>\n</entity>\n</document>\n");
    run("open agi", AppFixture.chooseFile(agi));

    assertEquals(1, Arpenter.extraPoints.size());
    PointZ height = (PointZ) Arpenter.extraPoints.elementAt(0);
    assertEquals(12.5, height.z);
    assertEquals(((GeoPoint) geometry(0)).x, height.x);
    String tree = treeText();
    assertTrue(tree.contains("Point 1 'Haut'\nX : "), tree);
    assertTrue(tree.indexOf("Alt. : 12.5") < tree.indexOf("Point 2 'Sans'"), tree);
    assertEquals(1, tree.split("Alt\\. : ").length - 1, tree);
  }

  @Test
  public void namesWithXmlCharactersSurviveSaveAndOpen() throws Exception {
    final GeoPoint point = new GeoPoint(0, 600100, 2400200);
    File set = shapeSet("r&d", ShpExporter.POINT, point, "Borne <\"A\" & B>");
    String path = set.getAbsolutePath();
    app.loadShapefile(path.substring(0, path.length() - 4));
    final File agi = new File(dir, "x.agi");
    ExportTask.runAgiExport(app, agi);
    assertTrue(read(agi).contains("class=\"r&amp;d\""), read(agi));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        app.themes.clearAll();
        ProjectIO.openFile(app, agi, app.project.projection);
      }
    });
    assertEquals("[Borne <\"A\" & B>]", themeNames().toString());
  }
}
