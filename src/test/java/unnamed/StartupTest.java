/*
 * Starts the application through AppFixture in a temporary directory and stops it after each test.
 * It then walks the Swing tree of the shown frame: menu titles, toolbar tooltips, the width of the
 * icon-only tool buttons, and the map's tab. Finally it sets a viewport and checks that the scale
 * label and scale bar show a scale that changes when the zoomIn command runs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start as main does it: the window with its French menus and toolbar tips, the map in its
 * tab and the status bar's scale following the view.
 */
public class StartupTest {
  @TempDir
  File dir;
  /**
   * The test method sets this field and close reads it, so a started application is stopped even
   * when an assertion fails.
   */
  Arpenter app;

  @AfterEach
  void close() {
    AppFixture.stop(app);
  }

  @Test
  public void startShowsWindowMenusMapAndScale() throws Exception {
    app = AppFixture.start(dir);
    // The empty task returns only after the events already queued on the event thread have run, so
    // the frame is shown and laid out before it is inspected.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
    assertTrue(app.frame.isShowing());
    JMenuBar menus = app.frame.getJMenuBar();
    assertEquals("Fichier", menus.getMenu(0).getText());
    assertEquals("Carte", menus.getMenu(1).getText());
    JToolBar toolbar = (JToolBar) AppFixture.find(app.frame.getContentPane(), JToolBar.class);
    for (int i = 0; i < toolbar.getComponentCount(); i++)
      if (toolbar.getComponent(i) instanceof AbstractButton)
        assertFalse(((AbstractButton) toolbar.getComponent(i)).getToolTipText().isEmpty());
    // The map tools have no text: their icon files give them their width inside the border.
    JToolBar tools = (JToolBar) toolbar.getParent().getComponent(1);
    for (int i = 0; i < tools.getComponentCount(); i++)
      if (tools.getComponent(i) instanceof JToggleButton) {
        JToggleButton tool = (JToggleButton) tools.getComponent(i);
        assertTrue(tool.getWidth() > tool.getInsets().left + tool.getInsets().right);
      }
    JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, app.mapView);
    assertEquals("Carte", tabs.getTitleAt(tabs.indexOfComponent(app.mapView)));
    assertTrue(app.mapView.isShowing());

    app.mapView.view.setViewport(new Envelope(600000, 2400000, 1000, 1000));
    String before = app.scaleLabel.getText();
    assertTrue(before.startsWith("1/"), before);
    assertTrue(app.scaleBar.text.endsWith(" m"));
    // The command runs through the fixture rather than a button, and the label must then show a
    // different scale.
    AppFixture.command(app, "zoomIn");
    assertFalse(before.equals(app.scaleLabel.getText()));
  }
}
