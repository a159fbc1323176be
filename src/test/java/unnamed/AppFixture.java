package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as main does (initDefaults, createWindow, finishStartup) and answers the
 * windows it opens: a second thread waits for each new window in turn and acts on it on the
 * event thread, while the test thread sits in the modal call. Needs a display (Xvfb).
 */
public class AppFixture {

  /** What to do with a window once it is shown. */
  public interface Answer {
    void on(Window window) throws Exception;
  }

  public static Arpenter start(File workDir) throws Exception {
    final Arpenter[] app = new Arpenter[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        app[0] = new Arpenter();
        app[0].initDefaults();
        app[0].createWindow();
        app[0].finishStartup();
      }
    });
    Settings.projectsDir = workDir.getPath();
    Settings.exportDir = workDir.getPath();
    Settings.userDir = workDir.getPath();
    Settings.shapefileDir = workDir.getPath();
    Settings.rasterDir = workDir.getPath();
    Arpenter.extraPoints.clear();
    return app[0];
  }

  public static void stop(Arpenter app) {
    for (Window w : Window.getWindows()) w.dispose();
  }

  /** Runs a command of the main window on the event thread, as a menu or button does. */
  public static void command(final Arpenter app, final String command) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        app.actionPerformed(new java.awt.event.ActionEvent(app.frame, 0, command));
      }
    });
  }

  /**
   * Answers the next windows shown, in order, each with its answer; returns the thread so the
   * test can wait for it. Windows showing now are not answered.
   */
  public static Thread answer(final Answer... answers) {
    final Vector seen = new Vector();
    for (Window w : Window.getWindows()) if (w.isShowing()) seen.add(w);
    Thread t = new Thread() {
      public void run() {
        for (int i = 0; i < answers.length; i++) {
          final Window w = next(seen);
          if (w == null) return;
          seen.add(w);
          final Answer a = answers[i];
          try {
            SwingUtilities.invokeAndWait(new Runnable() {
              public void run() {
                try {
                  a.on(w);
                } catch (Exception e) {
                  throw new RuntimeException(e);
                }
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
            w.dispose();
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return t;
  }

  private static Window next(Vector seen) {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows())
        if (w.isShowing() && !seen.contains(w)) {
          try {
            Thread.sleep(300);
          } catch (InterruptedException e) {
          }
          return w;
        }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return null;
      }
    }
    return null;
  }

  /** Picks the file in the window's file chooser and approves it. */
  public static Answer chooseFile(final File file) {
    return new Answer() {
      public void on(Window w) {
        JFileChooser chooser = (JFileChooser) find(w, JFileChooser.class);
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      }
    };
  }

  /** Answers a JOptionPane with the given option (JOptionPane.YES_OPTION, OK_OPTION...). */
  public static Answer option(final int value) {
    return new Answer() {
      public void on(Window w) {
        ((JOptionPane) find(w, JOptionPane.class)).setValue(Integer.valueOf(value));
      }
    };
  }

  /** Clicks the button whose text or action command is the given one. */
  public static Answer click(final String label) {
    return new Answer() {
      public void on(Window w) {
        button(w, label).doClick();
      }
    };
  }

  public static AbstractButton button(Container c, String label) {
    Component[] all = c.getComponents();
    for (int i = 0; i < all.length; i++) {
      if (all[i] instanceof AbstractButton) {
        AbstractButton b = (AbstractButton) all[i];
        if (label.equals(b.getText()) || label.equals(b.getActionCommand())) return b;
      }
      if (all[i] instanceof Container) {
        AbstractButton b = button((Container) all[i], label);
        if (b != null) return b;
      }
    }
    return null;
  }

  public static Component find(Container c, Class type) {
    Component[] all = c.getComponents();
    for (int i = 0; i < all.length; i++) {
      if (type.isInstance(all[i])) return all[i];
      if (all[i] instanceof Container) {
        Component found = find((Container) all[i], type);
        if (found != null) return found;
      }
    }
    return null;
  }
}
