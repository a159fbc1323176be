/*
 * Drives the running main window end to end. Each test starts a fresh application on the temporary
 * directory and stops it afterwards. Test data is written as shapefiles with ShpExporter and then
 * loaded through app.loadShapefile on the event thread. Mouse helpers convert world coordinates to
 * pixels with the map's current view and dispatch MouseEvents on the event thread. Pixel checks
 * first paint synchronously, then read the offscreen image. Dialogs are answered by AppFixture
 * threads started before the command and joined after it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The map jobs from the main window, on shapefiles written by the test and loaded through the
 * program's own loading path: zoom commands and status bar scale, the map tools driven by mouse
 * events on the map, digitizing, the show/mask dialog, "remove all themes" and the themes tab.
 */
public class MapJobsTest {
  static final int YES = JOptionPane.YES_OPTION;
  @TempDir
  File dir;
  /**
   * The window under test, replaced for each test by open and released by close.
   */
  Arpenter app;

  @BeforeEach
  void open() throws Exception {
    app = AppFixture.start(dir);
  }

  @AfterEach
  void close() {
    AppFixture.stop(app);
  }

  /** Writes a one-record shapefile set and loads it as the "open" command does. */
  Theme load(String name, int type, Geometry geometry, String label) throws Exception {
    // The single attribute column labels the geometry's id, so the tree, the info dialog and the
    // digitize checks can find it by that text.
    DataSeries names = new DataSeries();
    names.name = "Name";
    names.putLabel(geometry.getId(), label);
    Vector geometries = new Vector();
    geometries.addElement(geometry);
    final File base = new File(dir, name);
    ShpExporter.write(base, type, geometries, new Attribute[] { names });
    // The one-element array lets the Runnable hand back the loaded theme. A checked exception is
    // rethrown unchecked so invokeAndWait passes the failure to the test.
    final Theme[] theme = new Theme[1];
    edt(new Runnable() {
      public void run() {
        try {
          theme[0] = app.loadShapefile(base.getAbsolutePath());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        app.refreshView();
      }
    });
    // Paints before returning, so pixel checks made right after a load see the new theme.
    settle();
    return theme[0];
  }

  Theme field() throws Exception {
    // The 100 m square from (600000,2400000) to (600100,2400100), with area 10000 m2, which most
    // tests act on.
    return load("parcelle", ShpExporter.POLYGON, square(600000, 2400000, 100), "champ");
  }

  static GeoPolygon square(double x, double y, double side) {
    // Every square gets id 0. The fifth vertex repeats the first to close the ring.
    return new GeoPolygon(0, new double[] { x, x + side, x + side, x, x }, new double[] { y, y, y + side, y + side, y }, 5);
  }

  static Polyline line(double[] xs, double[] ys) {
    return new Polyline(0, xs, ys, xs.length);
  }

  static GeoPolygon shape(Theme theme) {
    // Geometry at index 0 of the theme's layer, cast to a polygon; only valid for themes loaded
    // from a polygon or line file.
    return (GeoPolygon) ((IndexedShapeSource) theme.layer).getGeometry(0);
  }

  static void edt(Runnable r) throws Exception {
    // invokeAndWait blocks until the event thread has run r, so each event or Swing change is
    // complete before the test's next step.
    SwingUtilities.invokeAndWait(r);
  }

  /** Paints the map at its size now, as the window does after a change. */
  void settle() throws Exception {
    // paintImmediately draws synchronously instead of queuing a repaint; the loop paints twice.
    for (int i = 0; i < 2; i++)
      edt(new Runnable() {
        public void run() {
          app.mapView.paintImmediately(0, 0, app.mapView.getWidth(), app.mapView.getHeight());
        }
      });
  }

  /** RGB of the map drawing at a world point. */
  int drawn(double x, double y) throws Exception {
    settle();
    int[] p = app.mapView.view.toPixelPoint(x, y);
    // The mask drops alpha, so a white pixel compares as 0xffffff.
    return ((BufferedImage) app.mapView.offscreenImage).getRGB(p[0], p[1]) & 0xffffff;
  }

  void mouse(int id, double x, double y) throws Exception {
    pixel(id, app.mapView.view.toPixelPoint(x, y));
  }

  void pixel(final int id, final int[] p) throws Exception {
    edt(new Runnable() {
      public void run() {
        // Press and drag carry the button-1 down mask and release carries none, as real events do;
        // each event has click count 1 and button BUTTON1.
        int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        app.mapView.dispatchEvent(new MouseEvent(app.mapView, id, System.currentTimeMillis(), modifiers, p[0], p[1], 1, false, MouseEvent.BUTTON1));
      }
    });
  }

  void click(double x, double y) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x, y);
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
  }

  /** A drag between two world points, both placed in the view of the press. */
  void drag(double x0, double y0, double x1, double y1) throws Exception {
    // Both pixel targets are fixed before the press, so a tool that changes the view during the
    // drag cannot move where the release lands.
    int[] from = app.mapView.view.toPixelPoint(x0, y0);
    int[] to = app.mapView.view.toPixelPoint(x1, y1);
    pixel(MouseEvent.MOUSE_PRESSED, from);
    // as a hand does, the first move is one pixel away
    pixel(MouseEvent.MOUSE_DRAGGED, new int[] { from[0] + Integer.signum(to[0] - from[0]), from[1] + Integer.signum(to[1] - from[1]) });
    // Four more drag events at the quarter points, using integer division. For example, from x 100
    // to 140 they land at 110, 120, 130 and 140.
    for (int i = 1; i <= 4; i++)
      pixel(MouseEvent.MOUSE_DRAGGED, new int[] { from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4 });
    pixel(MouseEvent.MOUSE_RELEASED, to);
  }

  /** World length of n pixels: the tolerance of a gesture. */
  double pixels(double n) {
    // For example, at 0.25 m per pixel, pixels(2) is 0.5 m.
    return n * app.mapView.view.scale;
  }

  static void assertView(double x, double y, double width, Envelope view, double tolerance) {
    // Compares the view's centre, not its corner. A width of 0 or less skips the width check, for
    // tests that only care about position.
    assertEquals(x, view.x + view.width / 2, tolerance);
    assertEquals(y, view.y + view.height / 2, tolerance);
    if (width > 0) assertEquals(width, view.width, tolerance);
  }

  /** Text of the first data tree row, depth first, that starts with the prefix. */
  String row(String prefix) {
    // Depth-first order visits children before their parent. Returns null when no row matches.
    Enumeration e = app.rootNode.depthFirstEnumeration();
    while (e.hasMoreElements()) {
      String text = e.nextElement().toString();
      if (text.startsWith(prefix)) return text;
    }
    return null;
  }

  @Test
  public void zoomInOutAndCancelZoom() throws Exception {
    // zoomIn divides the view width by 1.1 and each zoomOut divides it by 0.9. After one in and
    // two outs the width is fitted / 1.1 / 0.81, about 1.122 × fitted. The centre stays on the
    // field's centre (600050,2400050). zoomEq restores the fitted view and both scale texts.
    field();
    Envelope fitted = app.mapView.view.getViewport();
    assertTrue(fitted.contains(new Envelope(600000, 2400000, 100, 100)));
    String scale = app.scaleLabel.getText();
    String bar = app.scaleBar.text;

    AppFixture.command(app, "zoomIn");
    assertView(600050, 2400050, fitted.width / 1.1, app.mapView.view.getViewport(), 1e-6);
    assertFalse(scale.equals(app.scaleLabel.getText()));
    assertFalse(bar.equals(app.scaleBar.text));
    AppFixture.command(app, "zoomOut");
    AppFixture.command(app, "zoomOut");
    assertView(600050, 2400050, fitted.width / 1.1 / 0.9 / 0.9, app.mapView.view.getViewport(), 1e-6);

    AppFixture.command(app, "zoomEq");
    assertView(600050, 2400050, fitted.width, app.mapView.view.getViewport(), 1e-6);
    assertEquals(scale, app.scaleLabel.getText());
    assertEquals(bar, app.scaleBar.text);
  }

  @Test
  public void scaleListSetsTheViewAndTheLabelsFollow() throws Exception {
    field();
    edt(new Runnable() {
      public void run() {
        app.scaleCombo.setSelectedItem("1/1000");
      }
    });
    // 1/1000 at 72 dpi: the map's width in cm times 10 m
    Envelope view = app.mapView.view.getViewport();
    // 28.3464... is 72 / 2.54, pixels per cm at 72 dpi. A 500 px map is 17.64 cm wide and shows
    // 176.4 m at 1/1000.
    assertView(600050, 2400050, app.mapView.getWidth() / 28.346456692913385 * 10, view, 1e-6);
    assertEquals("1/1000", app.scaleLabel.getText());
    // The bar reads the floor of the world length of 150 px. In the 500 px example that is 176.4 /
    // 500 × 150 = 52.92, shown as "52 m".
    assertEquals((int) Math.floor(view.width / app.mapView.getWidth() * 150) + " m", app.scaleBar.text);
    assertEquals(0, app.scaleCombo.getSelectedIndex());

    edt(new Runnable() {
      public void run() {
        app.scaleCombo.setSelectedItem("1/100000");
      }
    });
    assertEquals("1/100000", app.scaleLabel.getText());
  }

  @Test
  public void selectToolShowsObjectInfoSelectsTreeRowAndShowsSize() throws Exception {
    field();
    load("routes", ShpExporter.POLYLINE, line(new double[] { 600000, 600100 }, new double[] { 2400050, 2400050 }), "chemin");

    // (600050,2400020) lies inside the field and 30 m below the road at y 2400050, so the field is
    // picked. The road, loaded second, is numbered 2, so numbering runs across themes.
    click(600050, 2400020);
    InfoDialog info = null;
    for (Window w : Window.getWindows())
      if (w instanceof InfoDialog && w.isShowing()) info = (InfoDialog) w;
    assertNotNull(info);
    String text = info.infoPane.getText();
    assertTrue(text.contains("10000.0 m2"), text);
    assertTrue(text.matches("(?s).*Name</b>\\s*: champ.*"), text);
    assertEquals("Surface 1 'champ'", app.tree.getSelectionPath().getLastPathComponent().toString());
    assertEquals("Surface 1 (10000.0 m2)", app.statusLabel.getText());

    // a line is hit within a few pixels of it
    click(600030, 2400050 + pixels(2));
    assertEquals("Ligne 2 'chemin'", app.tree.getSelectionPath().getLastPathComponent().toString());
    assertEquals("Ligne 2 (100.0m)", app.statusLabel.getText());
  }

  @Test
  public void clickInsideABentLineButAwayFromItSelectsTheAreaUnder() throws Exception {
    field();
    load("haies", ShpExporter.POLYLINE, line(new double[] { 600010, 600090, 600090 }, new double[] { 2400090, 2400090, 2400010 }), "haie");
    // inside the line's bounds, far from both of its segments
    click(600030, 2400030);
    // The field under the click is picked, so lying inside the line's bounding box alone is not a
    // hit on the line.
    assertEquals("Surface 1 (10000.0 m2)", app.statusLabel.getText());
  }

  @Test
  public void centreToolCentresOnTheClick() throws Exception {
    field();
    double width = app.mapView.view.getViewport().width;
    AppFixture.command(app, "center");
    click(600010, 2400020);
    // The width is unchanged; only the centre moves to the click, within one pixel.
    assertView(600010, 2400020, width, app.mapView.view.getViewport(), pixels(1));
  }

  @Test
  public void panToolMovesTheMapWithTheDrag() throws Exception {
    field();
    AppFixture.command(app, "pan");
    // The drag moves +30 east and -20 north from the centre, so the view centre moves the opposite
    // way, to (600050 - 30, 2400050 + 20).
    drag(600050, 2400050, 600080, 2400030);
    // the point under the press is under the release
    assertView(600020, 2400070, 0, app.mapView.view.getViewport(), pixels(1));
  }

  @Test
  public void zoomToolZoomsToTheRectangleOrOnTheClick() throws Exception {
    field();
    AppFixture.command(app, "zoomTool");
    // The dragged box spans 40 by 40 around (600030,2400040). The window's aspect may widen one
    // side, so the check is only that the smaller side is 40 and that the box is inside the view.
    // A later single click halves the width and centres on the click.
    drag(600010, 2400060, 600050, 2400020);
    Envelope view = app.mapView.view.getViewport();
    assertView(600030, 2400040, 0, view, pixels(1));
    assertEquals(40, Math.min(view.width, view.height), pixels(3));
    assertTrue(view.contains(new Envelope(600011, 2400021, 38, 38)));

    double width = view.width;
    click(600020, 2400030);
    assertView(600020, 2400030, width / 2, app.mapView.view.getViewport(), pixels(1));
  }

  @Test
  public void measureToolDrawsTheLineEvenWhenItEndsOnAnObject() throws Exception {
    field();
    for (int i = 0; i < 6; i++)
      AppFixture.command(app, "zoomOut");
    settle();
    AppFixture.command(app, "measureTool");
    click(599960, 2399960);
    click(600040, 2400020);
    Thread.sleep(300);
    // a quarter of the way, the line's grey body is on screen
    int[] p = app.mapView.view.toPixelPoint(599980, 2399975);
    java.awt.Point origin = app.mapView.getLocationOnScreen();
    BufferedImage screen = new Robot().createScreenCapture(new Rectangle(origin.x + p[0] - 1, origin.y + p[1] - 1, 3, 3));
    assertEquals(Color.lightGray.getRGB() & 0xffffff, screen.getRGB(1, 1) & 0xffffff);
  }

  @Test
  public void moveShapeToolMovesTheAreaAndTheTreeFollows() throws Exception {
    Theme theme = field();
    AppFixture.command(app, "moveShapeTool");
    // The drag moves the field by (+20,+10), so corner 0 goes from (600000,2400000) to
    // (600020,2400010). The opposite corner stays 100 m away, and the theme bounds, the "(X" tree
    // row and the cleared selection all follow.
    drag(600050, 2400050, 600070, 2400060);
    GeoPolygon area = shape(theme);
    // the shape moves by the drag, from the press
    assertEquals(600020, area.xs[0], pixels(1.5));
    assertEquals(2400010, area.ys[0], pixels(1.5));
    assertEquals(area.xs[0] + 100, area.xs[2], 1e-6);
    assertEquals(area.xs[0], theme.getBounds().x, 1e-6);
    String row = row("(X ");
    assertTrue(row.startsWith("(X " + area.xs[0] + ", Y " + area.ys[0]), row);
    assertNull(app.selectedShape);
    // the map draws the left edge at its new place
    assertEquals(0xffffff, drawn(600000, 2400050));
    assertFalse(0xffffff == drawn(area.xs[0], 2400050));
  }

  @Test
  public void moveShapeToolDrawsItsBandFromThePress() throws Exception {
    field();
    AppFixture.command(app, "moveShapeTool");
    int[] from = app.mapView.view.toPixelPoint(600020, 2400080);
    // The press at (600020,2400080) lies inside the field. The band is captured from the screen
    // before the release event is sent.
    int[] to = { from[0] + 30, from[1] + 20 };
    pixel(MouseEvent.MOUSE_PRESSED, from);
    pixel(MouseEvent.MOUSE_DRAGGED, new int[] { from[0] + 1, from[1] + 1 });
    pixel(MouseEvent.MOUSE_DRAGGED, to);
    Thread.sleep(300);
    // the band's corner is at the press, not moved along with the shape's outline
    java.awt.Point origin = app.mapView.getLocationOnScreen();
    BufferedImage screen = new Robot().createScreenCapture(new Rectangle(origin.x + from[0], origin.y + from[1], 1, 1));
    pixel(MouseEvent.MOUSE_RELEASED, to);
    assertEquals(0x00ff00, screen.getRGB(0, 0) & 0xffffff);
  }

  @Test
  public void deleteVertexToolSelectsThenRemovesTheVertex() throws Exception {
    Theme theme = field();
    AppFixture.command(app, "deleteCoordTool");
    // The first click selects the field. The second click, on corner (600100,2400100), removes
    // vertex 2. That leaves the closed triangle (0,0), (100,0), (0,100) relative to the corner: 4
    // points and area 5000.
    click(600050, 2400050);
    assertTrue(app.selectedShape == shape(theme));
    click(600100, 2400100);
    GeoPolygon area = shape(theme);
    assertEquals(4, area.numPoints);
    assertEquals(5000, Math.abs(area.getArea()), 1e-6);
    assertEquals("Positions : 4", row("Positions"));
    assertEquals("Surface : 5000.0 m2", row("Surface : "));
  }

  @Test
  public void moveVertexToolDragsOneVertex() throws Exception {
    Theme theme = field();
    for (int i = 0; i < 3; i++)
      AppFixture.command(app, "zoomOut");
    settle();
    AppFixture.command(app, "moveCoordTool");
    click(600050, 2400050);
    // Vertex 2 is dragged from (600100,2400100) to (600150,2400150) while vertex 1 stays put. The
    // ring (0,0), (100,0), (150,150), (0,100) has area 15000, above 12000, and the top of the
    // bounds rises to 2400150.
    drag(600100, 2400100, 600150, 2400150);
    GeoPolygon area = shape(theme);
    assertEquals(600150, area.xs[2], pixels(1));
    assertEquals(2400150, area.ys[2], pixels(1));
    assertEquals(600100, area.xs[1], 0);
    assertEquals(2400150, theme.getBounds().y + theme.getBounds().height, pixels(1));
    assertEquals("Surface : " + AppUtil.roundTo2Places(Math.abs(area.getArea())) + " m2", row("Surface : "));
    assertTrue(Math.abs(area.getArea()) > 12000);
  }

  @Test
  public void movingTheFirstVertexOfAnAreaKeepsItClosed() throws Exception {
    Theme theme = field();
    AppFixture.command(app, "moveCoordTool");
    click(600050, 2400050);
    // Vertex 0 and the closing vertex 4 share one position, so moving the first corner by (10,20)
    // must move both, or the ring would open.
    drag(600000, 2400000, 600010, 2400020);
    GeoPolygon area = shape(theme);
    assertEquals(area.xs[0], area.xs[4], 0);
    assertEquals(area.ys[0], area.ys[4], 0);
    assertEquals(600010, area.xs[0], pixels(1));
  }

  @Test
  public void movingAPointOutOfItsThemeExtentKeepsItOnTheMap() throws Exception {
    field();
    Theme points = load("bornes", ShpExporter.POINT, new GeoPoint(0, 600050, 2400050), "borne");
    AppFixture.command(app, "moveShapeTool");
    // The point starts at the field's centre. Its theme's extent grows with the move, so a query
    // with the theme's own bounds still finds it at (600020,2400030).
    drag(600050, 2400050, 600020, 2400030);
    GeoPoint point = (GeoPoint) ((IndexedShapeSource) points.layer).getGeometry(0);
    assertEquals(600020, point.x, pixels(1.5));
    assertEquals(1, points.layer.getIndices(points.getBounds(), 0).length);
    assertEquals("X : " + point.x, row("X : "));
  }

  /** A drag whose first event comes some pixels from the press, as X11 sends it. */
  void lateDrag(int[] from, int dx, int dy) throws Exception {
    // The first drag event lands at one eighth of the way, for example (5,3) of a (40,30) drag.
    // Both move tools must measure from the press, not from this event.
    pixel(MouseEvent.MOUSE_PRESSED, from);
    pixel(MouseEvent.MOUSE_DRAGGED, new int[] { from[0] + dx / 8, from[1] + dy / 8 });
    pixel(MouseEvent.MOUSE_DRAGGED, new int[] { from[0] + dx, from[1] + dy });
    pixel(MouseEvent.MOUSE_RELEASED, new int[] { from[0] + dx, from[1] + dy });
  }

  @Test
  public void moveToolsPickAndTakeTheOriginAtThePress() throws Exception {
    Theme theme = field();
    Theme points = load("bornes", ShpExporter.POINT, new GeoPoint(0, 600050, 2400050), "borne");
    double dx = pixels(40), dy = pixels(30);
    AppFixture.command(app, "moveShapeTool");
    lateDrag(app.mapView.view.toPixelPoint(600050, 2400050), 40, 30);
    GeoPoint point = (GeoPoint) ((IndexedShapeSource) points.layer).getGeometry(0);
    // Screen y grows downward, so 30 px down lowers world y by dy.
    assertEquals(600050 + dx, point.x, 1e-6);
    assertEquals(2400050 - dy, point.y, 1e-6);

    AppFixture.command(app, "moveCoordTool");
    // The click selects the field, then vertex 1 at (600100,2400000) is dragged 40 px left and 30
    // px up.
    click(600050, 2400020);
    lateDrag(app.mapView.view.toPixelPoint(600100, 2400000), -40, -30);
    GeoPolygon area = shape(theme);
    assertEquals(600100 - dx, area.xs[1], pixels(1));
    assertEquals(2400000 + dy, area.ys[1], pixels(1));
  }

  void digitize(final String mode, final String name) throws Exception {
    edt(new Runnable() {
      public void run() {
        // Sets the mode and the label that the following clicks give their shapes.
        AppFixture.button(app.digitizeDialog.getContentPane(), mode).doClick();
        app.digitizeDialog.nameField.setText(name);
      }
    });
  }

  /** Clicks apart, then a quick second click on the last point closes the shape. */
  void clicks(double... xy) throws Exception {
    // The 250 ms pauses keep separate clicks from counting as a double click. The extra click at
    // the end repeats the last point without a pause and closes the shape. Three points take four
    // clicks.
    for (int i = 0; i < xy.length; i += 2) {
      Thread.sleep(250);
      click(xy[i], xy[i + 1]);
    }
    click(xy[xy.length - 2], xy[xy.length - 1]);
    Thread.sleep(250);
  }

  static Theme named(Arpenter app, String name) {
    for (int i = 0; i < app.themes.getCount(); i++)
      if (((LayerEntry) app.themes.get(i)).theme.name.equals(name)) return ((LayerEntry) app.themes.get(i)).theme;
    return null;
  }

  @Test
  public void digitizePointsLinesAndAreasByClicking() throws Exception {
    // Each kind goes to its own theme; the shapes are read at indices 1, 2 and 3 and the area's
    // tree row is "Surface 4". The line, 20 + 20 = 40 long, keeps 3 points. The triangle's area is
    // 30 × 30 / 2 = 450, within 60 px of slack. pendingPoints is cleared once the area closes.
    field();
    AppFixture.command(app, "digitize");
    assertTrue(app.digitizeDialog.isShowing());
    digitize("point", "borne");
    Thread.sleep(250);
    click(600010, 2400010);
    digitize("line", "haie");
    clicks(600020, 2400020, 600040, 2400020, 600040, 2400040);
    digitize("area", "mare");
    clicks(600060, 2400060, 600090, 2400060, 600090, 2400090);

    Theme points = named(app, "Points digitalisés");
    GeoPoint point = (GeoPoint) ((IndexedShapeSource) points.layer).getGeometry(1);
    assertEquals(600010, point.x, pixels(1));
    assertEquals("borne", app.themes.getAttributes(points)[0].getLabel(1));
    Theme lines = named(app, "Lignes digitalisées");
    GeoPolygon line = (GeoPolygon) ((IndexedShapeSource) lines.layer).getGeometry(2);
    assertEquals(3, line.numPoints);
    assertEquals(40, ((Polyline) line).getLength(), pixels(3));
    assertEquals("haie", app.themes.getAttributes(lines)[0].getLabel(2));
    Theme areas = named(app, "Surfaces digitalisées");
    GeoPolygon area = (GeoPolygon) ((IndexedShapeSource) areas.layer).getGeometry(3);
    assertFalse(area instanceof Polyline);
    assertEquals(450, Math.abs(area.getArea()), pixels(60));
    assertEquals("Surface 4 'mare'", row("Surface 4"));
    assertNull(app.pendingPoints);
  }

  @Test
  public void aSecondDigitizeSessionAddsBesideTheFirst() throws Exception {
    field();
    AppFixture.command(app, "digitize");
    digitize("point", "borne");
    click(600010, 2400010);
    // Closing with WINDOW_CLOSING and opening again starts a second session. Its point goes into
    // the same theme at index 2 with its own label.
    edt(new Runnable() {
      public void run() {
        app.digitizeDialog.dispatchEvent(new WindowEvent(app.digitizeDialog, WindowEvent.WINDOW_CLOSING));
      }
    });
    AppFixture.command(app, "digitize");
    digitize("point", "puits");
    click(600030, 2400030);

    Theme points = named(app, "Points digitalisés");
    Attribute names = app.themes.getAttributes(points)[0];
    assertEquals(600010, ((GeoPoint) ((IndexedShapeSource) points.layer).getGeometry(1)).x, pixels(1));
    assertEquals(600030, ((GeoPoint) ((IndexedShapeSource) points.layer).getGeometry(2)).x, pixels(1));
    assertEquals("borne", names.getLabel(1));
    assertEquals("puits", names.getLabel(2));
  }

  /** Clicks the boxes with these labels in the show/mask dialog, then OK. */
  static AppFixture.Answer boxes(final String... labels) {
    return new AppFixture.Answer() {
      public void on(Window w) {
        JTree tree = (JTree) AppFixture.find(w, JTree.class);
        // Node user objects are the dialog's JCheckBoxes. A matching box is clicked, which toggles
        // it, so the same answer run twice restores the first state.
        Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
        while (e.hasMoreElements()) {
          JCheckBox box = (JCheckBox) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
          for (int i = 0; i < labels.length; i++)
            if (box.getText().equals(labels[i])) box.doClick();
        }
        AppFixture.button(w, "ok").doClick();
      }
    };
  }

  @Test
  public void showMaskDialogHidesAndShowsThemesAndObjects() throws Exception {
    Theme field = field();
    Theme road = load("routes", ShpExporter.POLYLINE, line(new double[] { 600000, 600100 }, new double[] { 2400050, 2400050 }), "chemin");
    // (600000,2400020) is on the field's left edge and (600070,2400050) is on the road. Hiding
    // "Thème 1" hides the whole theme, while hiding "Ligne 2" clears the visible flag of that one
    // geometry.
    assertFalse(0xffffff == drawn(600000, 2400020));
    assertFalse(0xffffff == drawn(600070, 2400050));

    Thread answer = AppFixture.answer(boxes("Thème 1 (surfaces)", "Ligne 2"));
    AppFixture.command(app, "show/mask objects");
    answer.join();
    assertFalse(app.mapView.isThemeVisible(field));
    assertFalse(shape(road).visible);
    assertEquals(0xffffff, drawn(600000, 2400020));
    assertEquals(0xffffff, drawn(600070, 2400050));

    answer = AppFixture.answer(boxes("Thème 1 (surfaces)", "Ligne 2"));
    AppFixture.command(app, "show/mask objects");
    answer.join();
    assertTrue(app.mapView.isThemeVisible(field));
    assertTrue(shape(road).visible);
    assertFalse(0xffffff == drawn(600000, 2400020));
    assertFalse(0xffffff == drawn(600070, 2400050));
  }

  /** Black pixels of the map drawing. */
  int black() throws Exception {
    settle();
    BufferedImage image = (BufferedImage) app.mapView.offscreenImage;
    // Counts pure black pixels, which the written attribute text adds.
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if ((image.getRGB(x, y) & 0xffffff) == 0) n++;
    return n;
  }

  @Test
  public void shownAttributesAreWrittenBesideAreasAndPoints() throws Exception {
    field();
    load("bornes", ShpExporter.POINT, new GeoPoint(0, 600020, 2400020), "borne");
    int without = black();
    // as the OK of the project configuration and print dialogs sets it
    app.mapView.showAttributes = true;
    assertTrue(black() > without);
  }

  @Test
  public void removeAllThemesEmptiesMapTreeAndList() throws Exception {
    field();
    // NO on the confirm leaves the theme in place. YES clears the theme list, map, tree and themes
    // tab. The next load is fitted again on the new square's centre, (700010,2500010).
    Thread answer = AppFixture.answer(AppFixture.option(JOptionPane.NO_OPTION));
    AppFixture.command(app, "remove all themes");
    answer.join();
    assertEquals(1, app.themes.getCount());

    answer = AppFixture.answer(AppFixture.option(YES));
    AppFixture.command(app, "remove all themes");
    answer.join();
    assertEquals(0, app.themes.getCount());
    assertTrue(app.mapView.getThemes().isEmpty());
    assertEquals(0, app.rootNode.getChildCount());
    assertEquals(0, app.themePanel.themeList.getModel().getSize());
    assertEquals(0xffffff, drawn(600050, 2400050));

    // the next load is fitted again
    load("bois", ShpExporter.POLYGON, square(700000, 2500000, 20), "bois");
    assertView(700010, 2500010, 0, app.mapView.view.getViewport(), 1e-6);
  }

  void themes(final String command, final int... rows) throws Exception {
    edt(new Runnable() {
      public void run() {
        // Selects the rows, then clicks the named button, both on the event thread.
        app.themePanel.themeList.setSelectedIndices(rows);
        AppFixture.button(app.themePanel, command).doClick();
      }
    });
  }

  Theme row(int i) {
    // Null for a list entry that has no theme, such as an opened image.
    return ((LayerEntry) app.themes.get(i)).theme;
  }

  static AppFixture.Answer color(final Color c) {
    return new AppFixture.Answer() {
      public void on(Window w) {
        ((JColorChooser) AppFixture.find(w, JColorChooser.class)).setColor(c);
        AppFixture.button(w, "OK").doClick();
      }
    };
  }

  @Test
  public void themesTabHidesMovesAndDeletesThemes() throws Exception {
    Theme field = field();
    Theme road = load("routes", ShpExporter.POLYLINE, line(new double[] { 600000, 600100 }, new double[] { 2400050, 2400050 }), "chemin");
    Theme wood = load("bois", ShpExporter.POLYGON, square(600010, 2400010, 20), "bois");

    // Rows start as field, road, wood. The first click hides the field; resetting the toggle
    // before the second click makes that click show it again.
    themes("theme visible", 0);
    assertFalse(app.mapView.isThemeVisible(field));
    edt(new Runnable() {
      public void run() {
        app.themePanel.visibleButton.setSelected(false);
      }
    });
    themes("theme visible", 0);
    assertTrue(app.mapView.isThemeVisible(field));

    // "theme down" on row 0 swaps field and road, and the selection follows to row 1. "theme up"
    // on row 2 lifts wood above field. The map's order and the tree's third row match; replaceAll
    // drops the file path between the quote and the last slash.
    themes("theme down", 0);
    assertTrue(row(0) == road && row(1) == field);
    assertEquals(1, app.themePanel.themeList.getSelectedIndex());
    themes("theme up", 2);
    assertTrue(row(1) == wood && row(2) == field);
    assertEquals(2, app.mapView.getThemes().indexOf(field));
    assertEquals("Thème 3 'parcelle' (surfaces)", app.rootNode.getChildAt(2).toString().replaceAll("'.*/", "'"));

    // After YES, deleting rows 0 and 2 leaves only wood in the list, the map and the tab.
    Thread answer = AppFixture.answer(AppFixture.option(YES));
    themes("del theme", 0, 2);
    answer.join();
    assertEquals(1, app.themes.getCount());
    assertTrue(row(0) == wood);
    assertEquals(1, app.mapView.getThemes().size());
    assertEquals(1, app.themePanel.themeList.getModel().getSize());
  }

  @Test
  public void themesTabColoursAndFillShowOnTheMap() throws Exception {
    Theme field = field();
    // "theme fill color" sets outline.lineColor and paints the interior magenta. "theme outline
    // color" sets fillColor and makes the edge red-heavy and blue-poor. Selecting then clicking
    // "theme filled" turns outline.enabled off, and the interior goes white.
    Thread answer = AppFixture.answer(color(Color.magenta));
    themes("theme fill color", 0);
    answer.join();
    assertEquals(Color.magenta, field.outline.lineColor);
    assertEquals(Color.magenta.getRGB() & 0xffffff, drawn(600020, 2400020));

    answer = AppFixture.answer(color(Color.orange));
    themes("theme outline color", 0);
    answer.join();
    assertEquals(Color.orange, field.outline.fillColor);
    int edge = drawn(600000, 2400050);
    assertTrue((edge >> 16) > 0xc0 && (edge & 0xff) < 0x40, Integer.toHexString(edge));

    edt(new Runnable() {
      public void run() {
        app.themePanel.filledButton.setSelected(true);
      }
    });
    themes("theme filled", 0);
    assertFalse(field.outline.enabled);
    assertEquals(0xffffff, drawn(600020, 2400020));

    // a bent line given a fill colour is still only a line: the corner it turns is not filled
    load("haies", ShpExporter.POLYLINE, line(new double[] { 600010, 600090, 600090 }, new double[] { 2400010, 2400010, 2400090 }), "haie");
    answer = AppFixture.answer(color(Color.magenta));
    themes("theme fill color", 1);
    answer.join();
    // (600070,2400030) lies inside the corner of the L, (600050,2400010) lies on its first
    // segment.
    assertEquals(0xffffff, drawn(600070, 2400030));
    assertFalse(0xffffff == drawn(600050, 2400010));
  }

  @Test
  public void legendPanelShowsAnyClassCount() throws Exception {
    ColorPicker picker = new ColorPicker(Color.orange, "parcelle");
    // With three classes, class 0 takes the colour given to the picker.
    picker.setClassCount(3);
    LegendPanel panel = (LegendPanel) picker.getPanel();
    assertEquals(Color.orange, panel.item.model.colorAt(0));
  }

  @Test
  public void themesTabColoursAndFillPassOverAnOpenedImage() throws Exception {
    // an image opened with "open raster" is a list entry without a theme
    BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
    File png = new File(dir, "ortho.png");
    javax.imageio.ImageIO.write(image, "png", png);
    // World file values: 10 m pixels and a top left corner at (600000,2400100), so the 20 by 10
    // image covers 200 by 100 m.
    java.nio.file.Files.write(new File(dir, "ortho.wld").toPath(), "10\n0\n0\n-10\n600000\n2400100\n".getBytes("UTF-8"));
    Thread answer = AppFixture.answer(AppFixture.chooseFile(png));
    AppFixture.command(app, "open raster");
    answer.join();
    Theme field = field();
    assertEquals(null, row(0));
    assertTrue(row(1) == field);

    answer = AppFixture.answer(color(Color.magenta));
    // Row 0 is the image; both colour commands still reach the field on row 1.
    themes("theme fill color", 0, 1);
    answer.join();
    assertEquals(Color.magenta, field.outline.lineColor);

    answer = AppFixture.answer(color(Color.orange));
    themes("theme outline color", 0, 1);
    answer.join();
    assertEquals(Color.orange, field.outline.fillColor);

    // the first row has no theme, so the toggle keeps the state the fill colour gave it
    themes("theme filled", 0, 1);
    assertTrue(app.themePanel.filledButton.isSelected());
    assertFalse(field.outline.enabled);
  }

  @Test
  public void themesTabConvertsLinesToAreas() throws Exception {
    // Converting closes the L (0,0), (50,0), (50,50) into a triangle of area 50 × 50 / 2 = 1250.
    // The result replaces the line theme, which is why the count stays 1; it classifies as 2 and
    // gets the label "Surface Convertie 1".
    load("routes", ShpExporter.POLYLINE, line(new double[] { 600000, 600050, 600050 }, new double[] { 2400000, 2400000, 2400050 }), "chemin");
    themes("convert to zones", 0);
    assertEquals(1, app.themes.getCount());
    Theme areas = row(0);
    assertEquals(2, ThemeKind.classify(areas));
    GeoPolygon area = shape(areas);
    assertFalse(area instanceof Polyline);
    assertEquals(1250, Math.abs(area.getArea()), 1e-6);
    assertEquals("Surface Convertie 1", app.themes.getAttributes(areas)[0].getLabel(area.getId()));
  }

  @Test
  public void themesTabConvertKeepsAThemeItCannotTurnWholeIntoAreas() throws Exception {
    // lines held by a source that is not a ShapeFactory: none is converted
    IndexedShapeSource source = new IndexedShapeSource() {
      public int getType() {
        return 16;
      }
    };
    PolylineLayer lines = new PolylineLayer();
    lines.add(line(new double[] { 600000, 600050, 600050 }, new double[] { 2400000, 2400000, 2400050 }));
    source.features.addElement(lines);
    final Theme traces = new Theme(source);
    traces.name = "traces";
    edt(new Runnable() {
      public void run() {
        app.themes.add(traces, null, null);
        app.refreshView();
      }
    });
    // The theme count stays 1 and the row is still traces.
    themes("convert to zones", 0);
    assertEquals(1, app.themes.getCount());
    assertTrue(row(0) == traces);

    // a MapInfo theme holding a line then a well: the line becomes an area, the well stays
    final File mif = new File(dir, "chemins.mif");
    java.nio.file.Files.write(mif.toPath(), ("VERSION 300\nDELIMITER \";\"\nCOLUMNS 1\n  Name  CHAR (50)\nDATA\n\n"
        + "PLINE 3\n600000 2400000\n600050 2400000\n600050 2400050\nPOINT 600020 2400030\n").getBytes("UTF-8"));
    java.nio.file.Files.write(new File(dir, "chemins.mid").toPath(), "\"chemin\"\n\"puits\"\n".getBytes("UTF-8"));
    edt(new Runnable() {
      public void run() {
        // Loads the MIF theme as row 1; its line then point classify as 1. Conversion adds the
        // areas as a third row and leaves the mixed theme, point included, in place.
        MifImporter.parseMifFile(app, mif, app.project.projection);
      }
    });
    Theme mixed = row(1);
    assertEquals(1, ThemeKind.classify(mixed));
    themes("convert to zones", 1);
    assertEquals(3, app.themes.getCount());
    assertTrue(row(1) == mixed);
    assertTrue(((IndexedShapeSource) mixed.layer).getGeometry(1) instanceof GeoPoint);
    assertEquals(2, ThemeKind.classify(row(2)));
  }

  @Test
  public void mapCommandsWithoutDataOrSelectionOnlyWarn() throws Exception {
    // With no data loaded, "digitize" only shows a message answered OK and creates no dialog.
    Thread answer = AppFixture.answer(AppFixture.option(JOptionPane.OK_OPTION));
    AppFixture.command(app, "digitize");
    answer.join();
    assertNull(app.digitizeDialog);

    field();
    // The two answers are used in order: OK for the warning from "theme up" on the top row, NO for
    // the delete confirm. The theme stays.
    answer = AppFixture.answer(AppFixture.option(JOptionPane.OK_OPTION), AppFixture.option(JOptionPane.NO_OPTION));
    themes("theme up", 0);
    themes("del theme", 0);
    answer.join();
    assertEquals(1, app.themes.getCount());
  }
}
