package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The utility jobs of the Utilities, File and Map menus, each run from the main window's command
 * and answered as a user would, checking what they write or show.
 */
public class UtilityJobsTest {
  @TempDir
  File dir;
  Arpenter app;

  @BeforeEach
  void open() throws Exception {
    app = AppFixture.start(dir);
    Settings.exportPpcDir = new File(dir, "export_PPC").getPath();
    Settings.attribDicDir = dir.getPath();
  }

  @AfterEach
  void close() {
    AppFixture.stop(app);
  }

  /** Runs on the event thread without waiting, for a click that opens a modal window. */
  static void later(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  /** Clicks a button of the window, or else an item of its menu bar. */
  static void clickLater(final Container c, final String label) {
    later(new Runnable() {
      public void run() {
        javax.swing.AbstractButton b = AppFixture.button(c, label);
        javax.swing.JMenuBar bar = ((javax.swing.RootPaneContainer) c).getRootPane().getJMenuBar();
        for (int i = 0; b == null && i < bar.getMenuCount(); i++)
          b = AppFixture.button(bar.getMenu(i).getPopupMenu(), label);
        b.doClick();
      }
    });
  }

  static void done(Thread answers) throws Exception {
    answers.join(30000);
    assertFalse(answers.isAlive(), "a window was not answered");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
  }

  static Window showing(Class type) throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows())
        if (w.isShowing() && type.isInstance(w)) return w;
      Thread.sleep(50);
    }
    throw new AssertionError("no window " + type.getName());
  }

  static AppFixture.Answer ok = AppFixture.option(JOptionPane.OK_OPTION);

  /** Answers an input box with the given text. */
  static AppFixture.Answer input(final String text) {
    return new AppFixture.Answer() {
      public void on(Window w) {
        JOptionPane pane = (JOptionPane) AppFixture.find(w, JOptionPane.class);
        pane.setInputValue(text);
        pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
      }
    };
  }

  /** Picks the given items of the window's combo boxes, in their order, then clicks. */
  static AppFixture.Answer combos(final String click, final int... items) {
    return new AppFixture.Answer() {
      public void on(Window w) {
        List<Component> all = all(w, JComboBox.class, new java.util.ArrayList<Component>());
        for (int i = 0; i < items.length; i++)
          ((JComboBox) all.get(i)).setSelectedIndex(items[i]);
        AppFixture.button(w, click).doClick();
      }
    };
  }

  static List<Component> all(Container c, Class type, List<Component> found) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(child);
      if (child instanceof Container) all((Container) child, type, found);
    }
    return found;
  }

  static File image(File file, int width, int height, Color color) throws Exception {
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(color);
    g.fillRect(0, 0, width, height);
    g.setColor(Color.blue);
    g.fillRect(0, 0, width / 2, height / 2);
    g.dispose();
    String name = file.getName();
    ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), file);
    return file;
  }

  static void assertNear(Color expected, int rgb) {
    Color c = new Color(rgb);
    assertTrue(Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
        + Math.abs(c.getBlue() - expected.getBlue()) < 24, c + " is not " + expected);
  }

  static String[] lines(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8").split("\r\n");
  }

  @Test
  public void convertRasterReducesImageAndScalesWorldFile() throws Exception {
    File tif = image(new File(dir, "plan.tif"), 1600, 1000, Color.red);
    Files.write(new File(dir, "plan.tfw").toPath(), "0.5\r\n0\r\n0\r\n-0.5\r\n600000\r\n2400500\r\n".getBytes());

    Thread t = AppFixture.answer(ok, combos("ok", 0, 4), AppFixture.chooseFile(tif), ok);
    AppFixture.command(app, "convert raster");
    done(t);
    BufferedImage small = ImageIO.read(new File(dir, "export_PPC/plan.tif_ppc.jpg"));
    assertEquals(800, small.getWidth());
    assertEquals(500, small.getHeight());
    assertNear(Color.red, small.getRGB(700, 400));
    String[] tfw = lines(new File(dir, "export_PPC/plan.tif_ppc.tfw"));
    assertEquals(1.0, Double.parseDouble(tfw[0]));
    assertEquals(-1.0, Double.parseDouble(tfw[3]));
    assertEquals(600000.0, Double.parseDouble(tfw[4]));
    assertEquals(2400500.0, Double.parseDouble(tfw[5]));

    // grey at the default size, 1200
    t = AppFixture.answer(ok, AppFixture.click("ok"), AppFixture.chooseFile(tif), ok);
    AppFixture.command(app, "convert raster gray");
    done(t);
    BufferedImage grey = ImageIO.read(new File(dir, "export_PPC/plan.tif_ppc_NB.jpg"));
    assertEquals(1200, grey.getWidth());
    Color c = new Color(grey.getRGB(1100, 700));
    assertTrue(Math.abs(c.getRed() - c.getGreen()) < 4 && Math.abs(c.getRed() - 76) < 6, c.toString());
    assertEquals(0.5 / 0.75, Double.parseDouble(lines(new File(dir, "export_PPC/plan.tif_ppc_NB.tfw"))[0]), 1e-9);
  }

  /** Presses the mouse on the raster at (x, y); the coordinate dialog then asks for (e, n). */
  static void pick(final GeoRasterDialog frame, String mode, final int x, final int y, String e, String n)
      throws Exception {
    AppFixture.button(frame, mode).doClick();
    Thread t = AppFixture.answer(new AppFixture.Answer() {
      public void on(Window w) {
        CoordinateDialog d = (CoordinateDialog) w;
        d.xField.setText(e);
        d.yField.setText(n);
        AppFixture.button(d, "ok").doClick();
      }
    });
    later(new Runnable() {
      public void run() {
        frame.canvas.dispatchEvent(new MouseEvent(frame.canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false,
            MouseEvent.BUTTON1));
      }
    });
    done(t);
  }

  @Test
  public void geolocateRasterWritesWorldFileAndRotatedJpeg() throws Exception {
    File png = image(new File(dir, "scan.png"), 400, 300, Color.green);
    AppFixture.command(app, "geoloc raster");
    GeoRasterDialog frame = (GeoRasterDialog) showing(GeoRasterDialog.class);
    Thread t = AppFixture.answer(AppFixture.chooseFile(png));
    clickLater(frame, "open raster");
    done(t);
    pick(frame, "pos1", 100, 50, "1000", "5000");
    pick(frame, "pos2", 300, 250, "1400,5", "4600");
    t = AppFixture.answer(ok);
    clickLater(frame, "save");
    done(t);
    String[] tfw = lines(new File(dir, "scan.tfw"));
    assertEquals(6, tfw.length);
    assertEquals(2.0025, Double.parseDouble(tfw[0]), 1e-6);
    assertEquals(-2.0, Double.parseDouble(tfw[3]));
    assertEquals(1000 - 100 * 2.0025, Double.parseDouble(tfw[4]), 1e-3);
    assertEquals(5100.0, Double.parseDouble(tfw[5]));
    assertFalse(frame.isShowing());

    AppFixture.command(app, "geoloc raster");
    frame = (GeoRasterDialog) showing(GeoRasterDialog.class);
    t = AppFixture.answer(AppFixture.chooseFile(png));
    clickLater(frame, "open raster");
    done(t);
    t = AppFixture.answer(input("90"));
    clickLater(frame, "rotate");
    done(t);
    pick(frame, "pos1", 10, 10, "0", "300");
    pick(frame, "pos2", 110, 210, "100", "100");
    t = AppFixture.answer(ok);
    clickLater(frame, "save");
    done(t);
    assertEquals(-1.0, Double.parseDouble(lines(new File(dir, "scan_rot.tfw"))[3]));
    BufferedImage rot = ImageIO.read(new File(dir, "scan_rot.jpg"));
    assertTrue(rot.getHeight() >= 350, rot.getWidth() + "x" + rot.getHeight());
  }

  /** Loads a theme of 14 squares and one of 2 lines, and fits the map to them. */
  void loadShapes() throws Exception {
    int before = app.themes.getCount();
    DataSeries name = new DataSeries();
    name.name = "Name";
    java.util.Vector squares = new java.util.Vector();
    for (int i = 0; i < 14; i++) {
      double x = 600000 + (i % 7) * 100, y = 2400000 + (i / 7) * 100;
      squares.addElement(new GeoPolygon(i, new double[] { x, x + 80, x + 80, x, x }, new double[] { y, y, y + 80, y + 80, y }, 5));
      name.putLabel(i, "Parcelle " + i);
    }
    java.util.Vector lines = new java.util.Vector();
    lines.addElement(new Polyline(0, new double[] { 600000, 600700 }, new double[] { 2400250, 2400250 }, 2));
    lines.addElement(new Polyline(1, new double[] { 600000, 600700 }, new double[] { 2400300, 2400350 }, 2));
    ShpExporter.write(new File(dir, "parcelles"), ShpExporter.POLYGON, squares, new Attribute[] { name });
    ShpExporter.write(new File(dir, "chemins"), ShpExporter.POLYLINE, lines, null);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          app.loadShapefile(new File(dir, "parcelles").getPath());
          app.loadShapefile(new File(dir, "chemins").getPath());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    AppFixture.command(app, "zoomEq");
    assertEquals(before + 2, app.themes.getCount());
  }

  static int count(BufferedImage img, int x0, int y0, int x1, int y1, Color color) {
    int n = 0;
    for (int x = x0; x < x1; x++)
      for (int y = y0; y < y1; y++)
        if (color == null ? (img.getRGB(x, y) & 0xffffff) != 0xffffff : img.getRGB(x, y) == color.getRGB()) n++;
    return n;
  }

  @Test
  public void mapExportJpegWritesViewAndWorldFile() throws Exception {
    loadShapes();
    Thread t = AppFixture.answer(ok, AppFixture.chooseFile(new File(dir, "carte")));
    AppFixture.command(app, "map export jpeg");
    done(t);
    BufferedImage jpg = ImageIO.read(new File(dir, "carte.jpg"));
    assertEquals(app.mapView.getWidth(), jpg.getWidth());
    assertEquals(app.mapView.getHeight(), jpg.getHeight());
    // the top edge of the first square is drawn where the view puts it
    int[] p = app.mapView.view.toPixelPoint(600040, 2400080);
    assertTrue(count(jpg, p[0] - 2, p[1] - 2, p[0] + 3, p[1] + 3, null) > 3);
    assertTrue(count(jpg, 0, 0, 3, 3, null) == 0);
    Envelope view = app.mapView.view.getViewport();
    String[] tfw = lines(new File(dir, "carte.tfw"));
    assertEquals(view.width / jpg.getWidth(), Double.parseDouble(tfw[0]), 1e-9);
    assertEquals(-view.height / jpg.getHeight(), Double.parseDouble(tfw[3]), 1e-9);
    assertEquals(view.x, Double.parseDouble(tfw[4]), 1e-6);
    assertEquals(view.y + view.height, Double.parseDouble(tfw[5]), 1e-6);
  }

  /** Renders the preview's current page as the preview window shows it. */
  static BufferedImage page(MapPrintPreview preview) {
    java.awt.Dimension d = preview.getPreferredSize();
    BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    preview.paintComponent(g);
    g.dispose();
    return img;
  }

  static final Color TABLE_BAND = new Color(0xE1, 0xFF, 0xE1);

  /** Height of the drawn content above the footer band. */
  static int contentHeight(BufferedImage img) {
    for (int y = img.getHeight() - 30; y > 0; y--)
      if (count(img, 0, y, img.getWidth(), y + 1, null) > 0) return y;
    return 0;
  }

  @Test
  public void printPreviewShowsMapPageThenTablePagesBothWays() throws Exception {
    loadShapes();
    final java.util.Vector pages = new java.util.Vector();
    final java.util.Vector modes = new java.util.Vector();
    Thread t = AppFixture.answer(new AppFixture.Answer() {
      public void on(Window w) {
        ((PrintDialog) w).titleField.setText("Parcelles du Bois");
        AppFixture.button(w, "ok").doClick();
      }
    }, new AppFixture.Answer() {
      public void on(Window w) {
        MapPrintPreview preview = (MapPrintPreview) AppFixture.find(w, MapPrintPreview.class);
        String[] steps = { ">", ">", ">", ">", "<", "<" };
        pages.add(page(preview));
        modes.add(preview.pageMode + "/" + preview.pageIndex);
        for (int i = 0; i < steps.length; i++) {
          AppFixture.button(w, steps[i]).doClick();
          pages.add(page(preview));
          modes.add(preview.pageMode + "/" + preview.pageIndex);
        }
        AppFixture.button(w, "preview ok").doClick();
      }
    });
    AppFixture.command(app, "print map preview");
    done(t);
    assertEquals("[1/1, 2/1, 2/2, 3/1, 3/1, 2/1, 1/1]", modes.toString());
    BufferedImage map = (BufferedImage) pages.get(0);
    assertEquals("Parcelles du Bois", app.project.title);
    // header band with the title, the map in its frame, the scale bar's black thirds
    assertTrue(count(map, 15, 2, 150, 18, null) - count(map, 15, 2, 150, 18, new Color(245, 245, 245)) > 30);
    assertTrue(count(map, 2, 30, map.getWidth() - 2, 300, null) > 100);
    int w = map.getWidth();
    assertTrue(count(map, w - 200, 300, w, map.getHeight() - 30, Color.black) > 200);
    assertEquals(0, count(map, 0, 0, w, map.getHeight(), TABLE_BAND));
    for (int i = 1; i <= 3; i++)
      assertTrue(count((BufferedImage) pages.get(i), 0, 0, w, 100, TABLE_BAND) > 1000, "page " + i);
    // 12 squares on the first table page, 2 on the second
    assertTrue(contentHeight((BufferedImage) pages.get(1)) > contentHeight((BufferedImage) pages.get(2)) + 100);
    assertEquals(0, count(diff((BufferedImage) pages.get(0), (BufferedImage) pages.get(6)), 0, 0, w, map.getHeight(), null));
  }

  @Test
  public void printOptionsTakeACommaMarginTheNoScaleEntryAndEveryParagraph() throws Exception {
    loadShapes();
    final double width = app.mapView.view.getViewport().width;
    final BufferedImage[] pages = new BufferedImage[2];
    Thread t = AppFixture.answer(new AppFixture.Answer() {
      public void on(Window w) {
        PrintDialog d = (PrintDialog) w;
        d.commentsArea.setText("Parcelles\n\nBois de la Forge");
        d.marginField.setText("1,5");
        // "-" after a scale: the field is emptied
        d.scaleCheck.doClick();
        d.scaleCombo.setSelectedIndex(2);
        d.scaleCombo.setSelectedIndex(0);
        AppFixture.button(d, "ok").doClick();
      }
    }, new AppFixture.Answer() {
      public void on(Window w) {
        MapPrintPreview preview = (MapPrintPreview) AppFixture.find(w, MapPrintPreview.class);
        pages[0] = page(preview);
        app.project.description = "Parcelles";
        pages[1] = page(preview);
        AppFixture.button(w, "preview ok").doClick();
      }
    });
    AppFixture.command(app, "print map preview");
    done(t);
    double margin = MapPrintPreview.marginCm;
    MapPrintPreview.marginCm = 1.1;
    assertEquals(1.5, margin, 1e-9);
    assertEquals(width, app.mapView.view.getViewport().width, 1e-6);
    // the paragraph after the blank line is on the map page
    assertTrue(count(diff(pages[0], pages[1]), 0, 0, pages[0].getWidth(), pages[0].getHeight(), null) > 30);
  }

  static BufferedImage diff(BufferedImage a, BufferedImage b) {
    BufferedImage d = new BufferedImage(a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < a.getWidth(); x++)
      for (int y = 0; y < a.getHeight(); y++)
        d.setRGB(x, y, a.getRGB(x, y) == b.getRGB(x, y) ? 0xffffff : 0);
    return d;
  }

  /**
   * A printer for the print system: it takes the job's pages and draws each into an image, as a
   * printer would put it on paper.
   */
  static class PaperPrinter implements javax.print.PrintService {
    static final PaperPrinter ONE = new PaperPrinter();
    static {
      javax.print.PrintServiceLookup.registerService(ONE);
    }
    final java.util.Vector sheets = new java.util.Vector();

    public javax.print.DocPrintJob createPrintJob() {
      return new javax.print.DocPrintJob() {
        public void print(javax.print.Doc doc, javax.print.attribute.PrintRequestAttributeSet a)
            throws javax.print.PrintException {
          try {
            java.awt.print.Pageable book = (java.awt.print.Pageable) doc.getPrintData();
            for (int i = 0;; i++) {
              java.awt.print.PageFormat pf = book.getPageFormat(i);
              // the sheet is the printable area of the paper
              BufferedImage sheet = new BufferedImage((int) pf.getImageableWidth(), (int) pf.getImageableHeight(),
                  BufferedImage.TYPE_INT_RGB);
              Graphics2D g = sheet.createGraphics();
              g.translate(-pf.getImageableX(), -pf.getImageableY());
              if (book.getPrintable(i).print(g, pf, i) != java.awt.print.Printable.PAGE_EXISTS) break;
              sheets.add(sheet);
            }
          } catch (Exception e) {
            throw new javax.print.PrintException(e);
          }
        }
        public javax.print.PrintService getPrintService() { return PaperPrinter.this; }
        public javax.print.attribute.PrintJobAttributeSet getAttributes() { return null; }
        public void addPrintJobListener(javax.print.event.PrintJobListener l) {}
        public void removePrintJobListener(javax.print.event.PrintJobListener l) {}
        public void addPrintJobAttributeListener(javax.print.event.PrintJobAttributeListener l,
            javax.print.attribute.PrintJobAttributeSet a) {}
        public void removePrintJobAttributeListener(javax.print.event.PrintJobAttributeListener l) {}
      };
    }
    public String getName() { return "Papier"; }
    public javax.print.DocFlavor[] getSupportedDocFlavors() {
      return new javax.print.DocFlavor[] { javax.print.DocFlavor.SERVICE_FORMATTED.PAGEABLE,
          javax.print.DocFlavor.SERVICE_FORMATTED.PRINTABLE };
    }
    public boolean isDocFlavorSupported(javax.print.DocFlavor f) {
      return java.util.Arrays.asList(getSupportedDocFlavors()).contains(f);
    }
    public void addPrintServiceAttributeListener(javax.print.event.PrintServiceAttributeListener l) {}
    public void removePrintServiceAttributeListener(javax.print.event.PrintServiceAttributeListener l) {}
    public javax.print.attribute.PrintServiceAttributeSet getAttributes() {
      return new javax.print.attribute.HashPrintServiceAttributeSet();
    }
    public <T extends javax.print.attribute.PrintServiceAttribute> T getAttribute(Class<T> c) { return null; }
    public Class<?>[] getSupportedAttributeCategories() { return new Class<?>[0]; }
    public boolean isAttributeCategorySupported(Class<? extends javax.print.attribute.Attribute> c) { return false; }
    public Object getDefaultAttributeValue(Class<? extends javax.print.attribute.Attribute> c) { return null; }
    public Object getSupportedAttributeValues(Class<? extends javax.print.attribute.Attribute> c,
        javax.print.DocFlavor f, javax.print.attribute.AttributeSet a) { return null; }
    public boolean isAttributeValueSupported(javax.print.attribute.Attribute a, javax.print.DocFlavor f,
        javax.print.attribute.AttributeSet s) { return false; }
    public javax.print.attribute.AttributeSet getUnsupportedAttributes(javax.print.DocFlavor f,
        javax.print.attribute.AttributeSet a) { return null; }
    public javax.print.ServiceUIFactory getServiceUIFactory() { return null; }
  }

  @Test
  public void printMapSendsThePreviewPagesToThePrinter() throws Exception {
    loadShapes();
    PaperPrinter.ONE.sheets.clear();
    final java.util.Vector previewPages = new java.util.Vector();
    Thread t = AppFixture.answer(AppFixture.click("ok"), new AppFixture.Answer() {
      public void on(Window w) {
        MapPrintPreview preview = (MapPrintPreview) AppFixture.find(w, MapPrintPreview.class);
        for (int i = 0; i < 4; i++) {
          previewPages.add(page(preview));
          AppFixture.button(w, ">").doClick();
        }
        AppFixture.button(w, "preview ok").doClick();
      }
    });
    AppFixture.command(app, "print map preview");
    done(t);
    // the print system's own dialog, answered with its default button (print)
    t = AppFixture.answer(AppFixture.click("ok"), new AppFixture.Answer() {
      public void on(Window w) {
        assertEquals("sun.print.ServiceDialog", w.getClass().getName());
        ((javax.swing.JDialog) w).getRootPane().getDefaultButton().doClick();
      }
    });
    AppFixture.command(app, "print map");
    done(t);
    assertEquals(4, PaperPrinter.ONE.sheets.size());
    for (int i = 0; i < 4; i++) {
      BufferedImage sheet = (BufferedImage) PaperPrinter.ONE.sheets.get(i);
      BufferedImage shown = (BufferedImage) previewPages.get(i);
      assertEquals(0, count(diff(sheet, shown), 0, 0, shown.getWidth(), shown.getHeight(), null), "page " + i);
    }
  }

  @Test
  public void scaleAndPreferencesSetProjectViewAndScale() throws Exception {
    loadShapes();
    Thread t = AppFixture.answer(new AppFixture.Answer() {
      public void on(Window w) {
        PrintDialog d = (PrintDialog) w;
        assertEquals(null, d.paperCombo);
        d.titleField.setText("Relevé");
        d.commentsArea.setText("Bois de la Forge");
        d.outlineField.setText("12,5");
        d.coordCheck.setSelected(true);
        d.scaleCheck.doClick();
        d.scaleCombo.setSelectedIndex(2);
        AppFixture.button(d, "ok").doClick();
      }
    });
    AppFixture.command(app, "scale & pref");
    done(t);
    assertEquals("Relevé", app.project.title);
    assertEquals("Bois de la Forge", app.project.description);
    assertEquals(10.0f, app.project.outlineWidth);
    assertTrue(app.mapView.showGrid);
    // 1:1000 on screen: a centimetre of the view is 10 m
    assertEquals(app.mapView.getWidth() / 28.346456692913385 * 10, app.mapView.view.getViewport().width, 1e-6);
    assertEquals("1/1000", app.scaleLabel.getText());
  }

  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Clicks a command of the editor that opens windows, and answers them. */
  static void run(Container c, String command, AppFixture.Answer... answers) throws Exception {
    Thread t = AppFixture.answer(answers);
    clickLater(c, command);
    done(t);
  }

  static AppFixture.Answer feature(final String name, final String comment) {
    return w -> {
      FeatureDialog d = (FeatureDialog) w;
      d.nameField.setText(name);
      d.commentField.setText(comment);
      AppFixture.button(d, "ok").doClick();
    };
  }

  /** Fills an attribute dialog: its type, name, comment, mode and the fields of its type. */
  static AppFixture.Answer attribute(final int type, final String name, final String comment, final int mode,
      final String... fields) {
    return w -> {
      AttributeDialog d = (AttributeDialog) w;
      d.typeCombo.setSelectedIndex(type);
      d.nameField.setText(name);
      d.commentsField.setText(comment);
      d.paramCombo.setSelectedIndex(mode);
      if (type == 1) {
        d.decimalsField.setText(fields[0]);
        d.minValueField.setText(fields[1]);
        d.maxValueField.setText(fields[2]);
        d.defaultValueField.setText(fields[3]);
      } else if (type == 2) {
        d.defaultTextField.setText(fields[0]);
        d.maxLengthField.setText(fields[1]);
      } else if (type == 3) {
        d.dateCheck.setSelected(true);
        d.dateOrder.setSelectedIndex(1);
      } else if (type == 4) {
        d.timeCheck.setSelected(true);
        d.timeFormat.setSelectedIndex(2);
      }
      if (type != 0) AppFixture.button(d, "ok").doClick();
      else clickLater(d, "menu_add");
    };
  }

  @Test
  public void projectSettingsWithAnEmptyWidthKeepTheWidthAndClose() throws Exception {
    final SettingsDialog[] d = new SettingsDialog[1];
    final float width = app.project.outlineWidth;
    onEdt(() -> {
      d[0] = new SettingsDialog();
      d[0].arpenter = app;
      d[0].result = 1;
      d[0].projectTitle = new javax.swing.JTextField("Relevé");
      d[0].projectDescription = new javax.swing.JTextArea("Bois de la Forge");
      d[0].projectionCombo = new JComboBox(ProjectIO.projectionNames);
      d[0].projectionCombo.setSelectedIndex(3);
      d[0].projectOutlineWidth = new javax.swing.JTextField("");
      d[0].actionPerformed(new java.awt.event.ActionEvent(d[0], 0, "ok"));
    });
    assertEquals(0, d[0].result);
    assertEquals("Relevé", app.project.title);
    assertTrue(ProjectIO.projectionEntries[3] == app.project.projection);
    assertEquals(width, app.project.outlineWidth);
  }

  @Test
  public void attributeDictionaryEditorBuildsSavesAndOpensFdi() throws Exception {
    AppFixture.command(app, "attrib_dic_editor");
    final AttribDictionaryEditor ed = (AttribDictionaryEditor) showing(AttribDictionaryEditor.class);
    onEdt(() -> {
      ed.nameField.setText("Forêt");
      ed.commentField.setText("Inventaire");
      ed.hideDefaultShapesBox.setSelected(true);
    });
    run(ed, "feature_point", feature("Arbre", "Arbres isolés"));
    run(ed, "feature_line", feature("Haie", ""));
    run(ed, "feature_area", feature("Parcelle", ""));
    onEdt(() -> ed.featureList.setSelectedIndex(0));
    run(ed, "attrib_add", attribute(0, "Essence", "Espèce", 0), input("Chêne"), input("Hêtre"), input(""));
    final AttributeDialog menu = (AttributeDialog) showing(AttributeDialog.class);
    onEdt(() -> {
      menu.menuList.setSelectedIndex(1);
      AppFixture.button(menu, "menu_default").doClick();
      AppFixture.button(menu, "ok").doClick();
    });
    run(ed, "attrib_add", attribute(1, "Hauteur", "m", 1, "1", "0", "50", "10"));
    run(ed, "attrib_add", attribute(2, "Note", "", 0, "RAS", "30"));
    run(ed, "attrib_add", attribute(3, "Date", "", 0));
    run(ed, "attrib_add", attribute(4, "Heure", "", 0));
    onEdt(() -> ed.attribList.setSelectedIndex(2));
    run(ed, "attrib_edit", w -> {
      AttributeDialog d = (AttributeDialog) w;
      assertEquals("RAS", d.defaultTextField.getText());
      d.nameField.setText("Remarque");
      AppFixture.button(d, "ok").doClick();
    });
    onEdt(() -> {
      AppFixture.button(ed, "attrib_up").doClick();
      AppFixture.button(ed, "feature_down").doClick();
      ed.featureList.setSelectedIndex(0);
    });
    run(ed, "feature_edit", feature("Haie vive", "Haies"));
    onEdt(() -> {
      ed.featureList.setSelectedIndex(2);
      AppFixture.button(ed, "feature_delete").doClick();
    });
    File fdi = new File(dir, "foret.fdi");
    run(ed, "save as", AppFixture.chooseFile(new File(dir, "foret")), ok);
    String expected = "\"Forêt\", Dictionary, \"Inventaire\", NoDefaultShapes\r\n"
        + " \"Haie vive\", line, \"Haies\"\r\n"
        + " \"Arbre\", point, \"Arbres isolés\"\r\n"
        + "   \"Essence\", menu, normal, \"Espèce\", normal\r\n"
        + "     \"Chêne\"\r\n"
        + "     \"Hêtre\", default\r\n"
        + "   \"Remarque\", text, 30, normal, \"\", normal, RAS\r\n"
        + "   \"Hauteur\", numeric, 1, 0.0, 50.0, 10.0, required, \"m\", required\r\n"
        + "   \"Date\", date, auto, dmy, auto, normal, \"\", normal\r\n"
        + "   \"Heure\", time, auto, 12, auto, normal, \"\", normal\r\n\r\n";
    assertEquals(expected, new String(Files.readAllBytes(fdi.toPath()), "UTF-8"));

    // new, then open the file again; a renamed feature is offered for saving on close
    onEdt(() -> AppFixture.button(ed, "clear").doClick());
    assertEquals(0, ed.featureModel.getSize());
    run(ed, "open", AppFixture.chooseFile(fdi));
    assertEquals("Forêt", ed.nameField.getText());
    assertEquals("[Haie vive (" + app.strings.getString("dialog.attrib_dic_editor.feature.type.2") + "), Arbre ("
        + app.strings.getString("dialog.attrib_dic_editor.feature.type.1") + ")]", ed.featureModel.toString());
    onEdt(() -> ed.featureList.setSelectedIndex(1));
    assertEquals("[Essence, Remarque, Hauteur, Date, Heure]", ed.attribModel.toString());
    run(ed, "feature_edit", feature("Arbre isolé", "Arbres isolés"));
    run(ed, "close", AppFixture.option(JOptionPane.YES_OPTION), AppFixture.option(JOptionPane.YES_OPTION));
    assertEquals(expected.replace("\"Arbre\"", "\"Arbre isolé\""), new String(Files.readAllBytes(fdi.toPath()), "UTF-8"));
    assertFalse(ed.isShowing());
  }

  @Test
  public void attributeDialogKeepsTheDefaultWithItsItemAndTheListOnCancel() throws Exception {
    AppFixture.command(app, "attrib_dic_editor");
    final AttribDictionaryEditor ed = (AttribDictionaryEditor) showing(AttribDictionaryEditor.class);
    run(ed, "feature_point", feature("Arbre", ""));
    onEdt(() -> ed.featureList.setSelectedIndex(0));
    run(ed, "attrib_add", attribute(0, "Essence", "", 0), input("Chêne"), input("Hêtre"), input("Pin"), input(""));
    final AttributeDialog menu = (AttributeDialog) showing(AttributeDialog.class);
    // Pin becomes the default, moves above Hêtre, then Chêne is deleted
    onEdt(() -> {
      menu.menuList.setSelectedIndex(2);
      AppFixture.button(menu, "menu_default").doClick();
      AppFixture.button(menu, "menu_up").doClick();
      menu.menuList.setSelectedIndex(0);
      AppFixture.button(menu, "menu_delete").doClick();
      AppFixture.button(menu, "ok").doClick();
    });
    final Feature arbre = (Feature) ed.features.elementAt(0);
    final SelectableList essence = (SelectableList) arbre.items.elementAt(0);
    assertEquals("[Pin, Hêtre]", essence.items.toString());
    assertEquals(0, essence.selectedIndex);

    // an edit that adds, moves and deletes items, then is cancelled, leaves the list as it was
    onEdt(() -> ed.attribList.setSelectedIndex(0));
    run(ed, "attrib_edit", w -> {
      AttributeDialog d = (AttributeDialog) w;
      d.menuList.setSelectedIndex(0);
      AppFixture.button(d, "menu_down").doClick();
      AppFixture.button(d, "menu_delete").doClick();
      clickLater(d, "menu_add");
    }, input("Sapin"), input(""));
    final AttributeDialog edit = (AttributeDialog) showing(AttributeDialog.class);
    onEdt(() -> AppFixture.button(edit, "cancel").doClick());
    assertTrue(essence == arbre.items.elementAt(0));
    assertEquals("[Pin, Hêtre]", essence.items.toString());
    assertEquals(0, essence.selectedIndex);
  }

  @Test
  public void attributeDictionaryOpensAHandWrittenFdiWithAnEmptyField() throws Exception {
    // no spaces after the commas, and no date order between "auto" and "auto"
    File fdi = new File(dir, "releve.fdi");
    Files.write(fdi.toPath(), ("\"Relevé\",Dictionary,\"essai\"\r\n \"Borne\",point\r\n"
        + "   \"Date\",date,auto,,auto,required,\"Jour du relevé\",required\r\n").getBytes("UTF-8"));
    AppFixture.command(app, "attrib_dic_editor");
    final AttribDictionaryEditor ed = (AttribDictionaryEditor) showing(AttribDictionaryEditor.class);
    run(ed, "open", AppFixture.chooseFile(fdi));
    DateSetting date = (DateSetting) ((Feature) ed.features.elementAt(0)).items.elementAt(0);
    assertEquals("", date.dateOrder);
    assertEquals(1, date.mode);
    assertEquals("Jour du relevé", date.comment);
  }

  static String point(String x, String y, String z, String time, String more) {
    return "      <point x=\"" + x + "\" y=\"" + y + "\" z=\"" + z + "\" date=\"2008-06-01\" time=\"" + time
        + "\" pdop=\"2.1\" dgps=\"1\" sat=\"7\" speed=\"1.5\" offset=\"0\" offset_dir=\"0\"" + more + "/>\r\n";
  }

  static String entity(String type, String name, String points) {
    return "  <entity type=\"" + type + "\" class=\"\">\r\n" + points + "    <attrib name=\"Name\" value=\"" + name
        + "\" type=\"text\"/>\r\n    <attrib name=\"OffsetType\" value=\"0\" type=\"text\"/>\r\n  </entity>\r\n";
  }

  /** A GPS survey as the Pocket PC writes it: a line of two positions and a point. */
  File survey() throws Exception {
    String agi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<document name=\"releve\" description=\"\">\r\n"
        + "  <stats entities=\"2\" positions=\"3\"/>\r\n"
        + entity("line", "L1", point("2.35", "48.85", "35.0", "10:15:30", "") + point("2.36", "48.86", "36.0", "10:20:00", ""))
        + entity("point", "P1", point("2.4", "48.9", "40.0", "11:00:00", " date_end=\"2008-06-01\" time_end=\"11:00:20\""))
        + "</document>\r\n";
    File file = new File(dir, "releve.agi");
    Files.write(file.toPath(), agi.getBytes("UTF-8"));
    return file;
  }

  @Test
  public void agiCorrectionWritesCorrectedPositions() throws Exception {
    File agi = survey();
    File pos = new File(dir, "releve.pos");
    Files.write(pos.toPath(), ("1,48.851,2.351,35.5,01/06/2008 10:15:32\r\n"
        + "2,48.901,2.401,40.5,01/06/2008 11:00:05\r\n3,48.903,2.405,40.7,01/06/2008 11:00:15\r\n").getBytes());
    AppFixture.command(app, "agi_correct");
    AgiCorrectDialog d = (AgiCorrectDialog) showing(AgiCorrectDialog.class);
    run(d, "agi.file", AppFixture.chooseFile(agi));
    run(d, "ascii.file", AppFixture.chooseFile(pos));
    final String[] message = new String[1];
    run(d, "correct", w -> {
      JOptionPane pane = (JOptionPane) AppFixture.find(w, JOptionPane.class);
      message[0] = "" + pane.getMessage();
      pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
    });
    assertEquals("2 positions corrigées (2/3).", message[0]);
    String[] cor = lines(new File(dir, "releve.COR.agi"));
    assertEquals("  <ssf correction=\"1\" />", cor[3]);
    assertEquals(point("2.351", "48.851", "35.5", "10:15:30", "").trim(), cor[5].trim());
    // too far in time from any fix: kept
    assertEquals(point("2.36", "48.86", "36.0", "10:20:00", "").trim(), cor[6].trim());
    // a position held from 11:00:00 to 11:00:20: the middle of the fixes of that time
    GpsRecord held = GpsRecord.parse(cor[11]);
    assertEquals(2.403, held.posX, 1e-9);
    assertEquals(48.902, held.posY, 1e-9);
    assertEquals(40.5, held.posZ);
  }

  @Test
  public void agiCorrectionThatCannotReadItsFilesSaysSoAndWritesNothing() throws Exception {
    File agi = survey();
    // a POS export with its column titles on the first line
    File pos = new File(dir, "releve.pos");
    Files.write(pos.toPath(), "Id,Latitude,Longitude,Altitude,Date\r\n1,48.851,2.351,35.5,01/06/2008 10:15:32\r\n".getBytes());
    AppFixture.command(app, "agi_correct");
    final AgiCorrectDialog d = (AgiCorrectDialog) showing(AgiCorrectDialog.class);
    onEdt(() -> {
      d.agiFileField.setText(agi.getPath());
      d.posFileField.setText(pos.getPath());
    });
    final String[] message = new String[1];
    AppFixture.Answer keep = w -> {
      JOptionPane pane = (JOptionPane) AppFixture.find(w, JOptionPane.class);
      message[0] = "" + pane.getMessage();
      pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
    };
    run(d, "correct", keep);
    assertEquals("Impossible de lire le fichier POS :\n" + pos.getPath(), message[0]);
    assertFalse(new File(dir, "releve.COR.agi").exists());

    // the AGI file is no longer there
    Files.write(pos.toPath(), "1,48.851,2.351,35.5,01/06/2008 10:15:32\r\n".getBytes());
    agi.delete();
    run(d, "correct", keep);
    assertEquals("Impossible de corriger le fichier AGI :\n" + agi.getPath(), message[0]);
    assertFalse(new File(dir, "releve.COR.agi").exists());

    // the corrected file cannot be written: a folder stands at its name
    survey();
    new File(dir, "releve.COR.agi").mkdir();
    message[0] = null;
    run(d, "correct", keep);
    assertEquals("Impossible de corriger le fichier AGI :\n" + agi.getPath(), message[0]);
  }

  @Test
  public void agiStatisticsShowReportAndSaveHtmlAndCsv() throws Exception {
    File agi = survey();
    AppFixture.command(app, "statsAGI1");
    final AgiAnalyserFrame trips = (AgiAnalyserFrame) showing(AgiAnalyserFrame.class);
    onEdt(() -> trips.coordSystemCombo.setSelectedIndex(0));
    run(trips, "open agi", AppFixture.chooseFile(agi));
    String report = trips.reportPane.getText().replaceAll("\\s+", " ");
    assertTrue(report.contains("Nom : L1"), report);
    assertFalse(report.contains("P1"), report);
    assertTrue(report.contains("Temps de parcours</b> : 4 mn 30 sec"), report);
    run(trips, "save html", AppFixture.chooseFile(new File(dir, "trajets")));
    run(trips, "save csv", AppFixture.chooseFile(new File(dir, "trajets")));
    assertEquals(trips.reportPane.getText(), new String(Files.readAllBytes(new File(dir, "trajets.html").toPath())));
    String csv = new String(Files.readAllBytes(new File(dir, "trajets.csv").toPath()), "UTF-8");
    assertTrue(csv.startsWith("Nom;L1\r\nNombre de coordonnées;2\r\n"), csv);
    assertTrue(csv.contains("Coordonnée du point de début;" + AgiAnalyserFrame.formatDecimal(2.35) + ";"
        + AgiAnalyserFrame.formatDecimal(48.85) + "\r\n"), csv);
    assertTrue(csv.contains("Vitesse maximale;" + AgiAnalyserFrame.formatDecimal(1.5f * 1.852f) + "\r\n"), csv);
    // Paris summer time: 10:15:30 UT is shown 12:15:30
    assertTrue(csv.contains(" 12:15:30\r\n"), csv);
    onEdt(() -> AppFixture.button(trips, "cancel").doClick());

    AppFixture.command(app, "statsAGI2");
    final AgiAnalyserFrame quality = (AgiAnalyserFrame) showing(AgiAnalyserFrame.class);
    // in the project's coordinate system, Lambert metres
    assertEquals(app.project.projection.getName(), quality.coordSystemCombo.getSelectedItem());
    run(quality, "open agi", AppFixture.chooseFile(agi));
    Coordinate start = Projection.project(new Coordinate(2.4, 48.9, 40), app.project.projection);
    assertTrue(quality.csvText.contains("Coordonnée du point de début;" + AgiAnalyserFrame.formatDecimal(start.x) + ";"
        + AgiAnalyserFrame.formatDecimal(start.y) + "\r\n"), quality.csvText);
    assertTrue(start.x > 500000, "" + start.x);
    assertTrue(quality.csvText.contains("Nom;P1\r\nNombre de coordonnées;1\r\n"), quality.csvText);
    assertTrue(quality.csvText.contains("Nombre de positions en DGPS;2\r\n% de positions en DGPS;100\r\n"), quality.csvText);
    assertTrue(quality.reportPane.getText().contains("PDOP min."));
  }

  @Test
  public void configDialogSavesLanguageLookAndFeelAndDirectories() throws Exception {
    File cfg = new File("config.cfg");
    byte[] before = cfg.exists() ? Files.readAllBytes(cfg.toPath()) : null;
    String lookAndFeel = javax.swing.UIManager.getLookAndFeel().getClass().getName();
    final File rasters = new File(dir, "rasters");
    rasters.mkdir();
    final ConfigDialog[] config = new ConfigDialog[1];
    final String[] nimbus = new String[1];
    try {
      Thread t = AppFixture.answer(w -> {
        ConfigDialog d = config[0] = (ConfigDialog) w;
        assertEquals(Messages.readFirstValue("arp-pc_locale_fr.cfg"), d.languageCombo.getItemAt(0));
        assertEquals(Messages.listLocaleFiles().length, d.languageCombo.getItemCount());
        int i = java.util.Arrays.asList(d.lookAndFeelNames).indexOf("Nimbus");
        nimbus[0] = d.lookAndFeelClasses[i];
        d.lookAndFeelCombo.setSelectedIndex(i);
        d.timeZoneCombo.setSelectedIndex(java.util.Arrays.asList(java.util.TimeZone.getAvailableIDs()).indexOf("America/Montreal"));
        clickLater(d, "dir.raster");
      }, w -> {
        assertTrue(AppFixture.find(w, javax.swing.JFileChooser.class) instanceof com.l2fprod.common.swing.JDirectoryChooser);
        AppFixture.chooseFile(rasters).on(w);
        clickLater(config[0], "ok");
      }, ok);
      AppFixture.command(app, "config");
      done(t);
      assertEquals(rasters.getPath(), config[0].rasterDirField.getText());
      assertEquals(nimbus[0], javax.swing.UIManager.getLookAndFeel().getClass().getName());
      java.util.Properties saved = new java.util.Properties();
      saved.load(new java.io.StringReader(new String(Files.readAllBytes(cfg.toPath()), "UTF-8").replace("\\", "\\\\")));
      assertEquals("arp-pc_locale_fr.cfg", saved.getProperty("language"));
      assertEquals(nimbus[0], saved.getProperty("look&feel_v4"));
      assertEquals(rasters.getPath(), saved.getProperty("dir.raster"));
      assertEquals("America/Montreal", saved.getProperty("timezone"));
      assertEquals(app.getSetting("dir.agi"), saved.getProperty("dir.agi"));
    } finally {
      javax.swing.UIManager.setLookAndFeel(lookAndFeel);
      if (before != null) Files.write(cfg.toPath(), before);
      else cfg.delete();
    }
  }

  @Test
  public void aboutDialogShowsVersionAndLinksToTheSite() throws Exception {
    final java.util.Vector opened = new java.util.Vector();
    Thread t = AppFixture.answer(w -> {
      javax.swing.JDialog d = (javax.swing.JDialog) w;
      assertTrue(d instanceof AboutDialog && d.isModal());
      assertEquals("ArpentGIS-PC", d.getTitle());
      javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) AppFixture.find(w, javax.swing.JTabbedPane.class);
      assertEquals("Copyrights", tabs.getTitleAt(1));
      javax.swing.JEditorPane credits = (javax.swing.JEditorPane) AppFixture.find(w, javax.swing.JEditorPane.class);
      String text = credits.getDocument().getText(0, credits.getDocument().getLength());
      assertTrue(text.contains("Version 4.0") && text.contains("Java version " + System.getProperty("java.version")), text);
      // the link's click: the browser is a host program, so the event stops at a recorder here
      assertEquals(1, credits.getHyperlinkListeners().length);
      credits.removeHyperlinkListener(credits.getHyperlinkListeners()[0]);
      credits.addHyperlinkListener(e -> opened.add(e.getEventType() + " " + e.getURL()));
      javax.swing.text.html.HTMLDocument doc = (javax.swing.text.html.HTMLDocument) credits.getDocument();
      javax.swing.text.html.HTMLDocument.Iterator a = doc.getIterator(javax.swing.text.html.HTML.Tag.A);
      credits.setSize(400, 600);
      java.awt.Rectangle r = credits.modelToView(a.getStartOffset() + 2);
      credits.dispatchEvent(new MouseEvent(credits, MouseEvent.MOUSE_CLICKED, 0, 0, r.x, r.y + r.height / 2, 1, false,
          MouseEvent.BUTTON1));
      d.dispose();
    });
    AppFixture.command(app, "about");
    done(t);
    assertEquals("[ACTIVATED http://www.product-site.example]", opened.toString());
    // the launcher that the link calls finds its configuration (only the browser may be missing)
    try {
      new edu.stanford.ejalbert.BrowserLauncher();
    } catch (edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException e) {
      assertFalse(e.getMessage().contains("config file"), e.getMessage());
    }
  }

  @Test
  public void aRasterUnderTheMapGetsNoTablePageButTheThemesDo() throws Exception {
    File png = image(new File(dir, "fond.png"), 400, 300, Color.green);
    Files.write(new File(dir, "fond.tfw").toPath(), "2\r\n0\r\n0\r\n-2\r\n600000\r\n2400600\r\n".getBytes());
    Thread t = AppFixture.answer(AppFixture.chooseFile(png));
    AppFixture.command(app, "open raster");
    done(t);
    loadShapes();
    final java.util.Vector modes = new java.util.Vector();
    t = AppFixture.answer(AppFixture.click("ok"), w -> {
      MapPrintPreview preview = (MapPrintPreview) AppFixture.find(w, MapPrintPreview.class);
      for (int i = 0; i < 4; i++) {
        AppFixture.button(w, ">").doClick();
        page(preview);
        modes.add(preview.pageMode + "/" + preview.pageIndex);
      }
      AppFixture.button(w, "preview ok").doClick();
    });
    AppFixture.command(app, "print map preview");
    done(t);
    // the raster's page, then the squares' two pages and the lines' page
    assertEquals("[2/1, 3/1, 3/2, 4/1]", modes.toString());
    PaperPrinter.ONE.sheets.clear();
    t = AppFixture.answer(AppFixture.click("ok"), w -> ((javax.swing.JDialog) w).getRootPane().getDefaultButton().doClick());
    AppFixture.command(app, "print map");
    done(t);
    assertEquals(4, PaperPrinter.ONE.sheets.size());
  }

  @Test
  public void convertRasterWithoutWorldFileSaysSoAndWritesNothing() throws Exception {
    File jpg = image(new File(dir, "photo.jpg"), 300, 200, Color.red);
    final String[] message = new String[1];
    Thread t = AppFixture.answer(ok, AppFixture.click("ok"), AppFixture.chooseFile(jpg), w -> {
      JOptionPane pane = (JOptionPane) AppFixture.find(w, JOptionPane.class);
      message[0] = "" + pane.getMessage();
      pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
    });
    AppFixture.command(app, "convert raster");
    done(t);
    assertEquals(app.strings.getFormatted("msg.convert.error", jpg.getPath()), message[0]);
    assertEquals(0, new File(dir, "export_PPC").list().length);
  }
}
