package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Map viewer: holds the view (one MapView for the component's whole life), the themes and the
 * current tool, and turns mouse gestures into tool events, clicks and theme selections.
 */
public class Editor extends JComponent implements ThemeChangeListener
{
  /**
   * Viewport and display geometry, built non-empty and never replaced.
   */
  public MapView view;
  public Tool tool;
  /**
   * Mutated in place, never replaced: tools keep the reference they got in attach.
   */
  public EditorState state = new EditorState();
  /**
   * Extent of all loaded data; 0x0 while nothing is loaded.
   */
  public Envelope envelope = new Envelope();
  /**
   * Size the view was last fitted to. paint refits the view when it differs from getSize().
   */
  public Rectangle viewSize = new Rectangle(0, 0, 100, 100);
  public boolean interactive = true;
  public boolean printing = false;

  private Vector listeners = new Vector();
  private Vector themes = new Vector();
  private Hashtable priorities = new Hashtable();
  private Vector hiddenThemes = new Vector();
  private Vector layers = new Vector();
  private GeoPoint highlight;
  private boolean editing = false;
  private boolean dirty = false;

  // The current gesture: viewport at the press, whether the pointer went past the drag threshold,
  // whether a pan is under way, and whether a tool handler is running.
  private Envelope pressViewport;
  private boolean dragged = false;
  private boolean panning = false;
  private boolean dispatching = false;

  public Editor()
  {
    view = new MapView(new Envelope(0, 0, viewSize.width, viewSize.height), new Rectangle(viewSize));
    // Whoever changes the viewport, the map follows, later: a tool handler that changes the view
    // draws nothing over the map afterwards.
    view.addListener(new SelectionListener() {
      public void onSelect(ScaleEvent e)
      {
        Editor.super.repaint();
      }
    });
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e)
      {
        if (interactive && tool != null && SwingUtilities.isLeftMouseButton(e))
        {
          requestFocusInWindow();
          press(e.getX(), e.getY());
        }
      }

      public void mouseDragged(MouseEvent e)
      {
        if (interactive && state.active)
          drag(e.getX(), e.getY());
      }

      public void mouseReleased(MouseEvent e)
      {
        if (interactive && state.active && SwingUtilities.isLeftMouseButton(e))
          release(e.getX(), e.getY());
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE && state.active)
          escape();
      }
    });
    setFocusable(true);
  }

  /**
   * Refits the view when the component's size is no longer the one it was fitted to.
   */
  public void paint(Graphics g)
  {
    // A print paints at the page's scale; the on-screen size is left alone.
    if (!printing)
    {
      int width = getWidth();
      int height = getHeight();
      if (width > 0 && height > 0 && (viewSize == null || viewSize.width != width || viewSize.height != height))
      {
        viewSize = new Rectangle(0, 0, width, height);
        view.setViewSize(viewSize);
        // setViewSize tells no one; the scale shown elsewhere follows the new size.
        view.notifyChanged();
      }
    }
    super.paint(g);
  }

  /**
   * A tool draws over the map right after asking for a repaint, so while its handler runs the
   * map is painted at once instead of later over the tool's drawing.
   */
  public void repaint()
  {
    if (dispatching)
      paintImmediately(0, 0, getWidth(), getHeight());
    else
      super.repaint();
  }

  public void setTool(Tool tool)
  {
    this.tool = tool;
    tool.attach(this);
    setCursor(tool.getCursor());
  }

  /**
   * Click listeners: each click sends them the world point.
   */
  public synchronized void addListener(ValueListener listener)
  {
    listeners.addElement(listener);
  }

  /**
   * World {x, y} of the last clicked point sent to the themes, or null before the first click.
   */
  public double[] getHighlightCoords()
  {
    if (highlight == null)
      return null;
    return new double[] { highlight.x, highlight.y };
  }

  public boolean isThemeVisible(Theme theme)
  {
    return !hiddenThemes.contains(theme);
  }

  public void setThemeVisible(Theme theme, boolean visible)
  {
    hiddenThemes.removeElement(theme);
    if (!visible)
      hiddenThemes.addElement(theme);
    repaint();
  }

  /**
   * Themes are kept by decreasing priority; a theme joins after those of equal priority.
   */
  public synchronized void addTheme(Theme theme, int priority)
  {
    int index = 0;
    while (index < themes.size() && ((Integer) priorities.get(themes.elementAt(index))).intValue() >= priority)
      index++;
    themes.insertElementAt(theme, index);
    priorities.put(theme, Integer.valueOf(priority));
    theme.addListener(this);
    envelope.include(theme.getBounds());
    repaint();
  }

  /**
   * Drops the theme from the themes and the layers; the envelope is rebuilt from the themes left.
   */
  public synchronized void removeTheme(Theme theme)
  {
    if (!themes.removeElement(theme))
      return;
    priorities.remove(theme);
    layers.removeElement(theme);
    hiddenThemes.removeElement(theme);
    Envelope extent = new Envelope();
    for (int i = 0; i < themes.size(); i++)
      extent.include(((Theme) themes.elementAt(i)).getBounds());
    envelope = extent;
    repaint();
  }

  /**
   * Swaps the places and priorities of two themes; nothing happens unless both are here.
   */
  public synchronized void swapThemes(Theme first, Theme second)
  {
    int i = themes.indexOf(first);
    int j = themes.indexOf(second);
    if (i < 0 || j < 0)
      return;
    themes.setElementAt(second, i);
    themes.setElementAt(first, j);
    Object priority = priorities.get(first);
    priorities.put(first, priorities.get(second));
    priorities.put(second, priority);
    repaint();
  }

  /**
   * A copy of the theme list, in drawing order.
   */
  public synchronized Vector getThemes()
  {
    return (Vector) themes.clone();
  }

  /**
   * Redraws after the style of the given themes changed.
   */
  public void updateThemes(Vector themes)
  {
    repaint();
  }

  /**
   * Map layers: a list kept apart from the themes.
   */
  public Vector getLayers()
  {
    return layers;
  }

  public void addLayer(Theme theme)
  {
    layers.addElement(theme);
    envelope.include(theme.getBounds());
    repaint();
  }

  public void fitToLayer(Theme theme)
  {
    fit(theme.getBounds(), false);
  }

  /**
   * Zoom factor in pixels per world unit: bigger is closer.
   */
  public double getScale()
  {
    return 1.0/view.scale;
  }

  /**
   * Zooms to the given factor around the centre of the viewport. The view is set, redrawn and
   * its listeners told even when the factor does not change.
   */
  public void setScale(double scale)
  {
    Envelope extent = view.getViewport();
    double width = view.bounds.width/scale;
    double height = view.bounds.height/scale;
    view.setViewport(new Envelope(
        extent.x+(extent.width-width)/2,
        extent.y+(extent.height-height)/2,
        width,
        height));
  }

  /**
   * Fits the view to the extent of all loaded data; listeners are not told when suppressEvent is
   * true. Nothing changes while nothing is loaded.
   */
  public void recomputeScale(boolean suppressEvent)
  {
    fit(envelope, suppressEvent);
  }

  private void fit(Envelope extent, boolean suppressEvent)
  {
    // A 0x0 extent has nothing to fit and would give a zero scale.
    if (extent == null || (extent.width == 0 && extent.height == 0))
      return;
    view.setViewport(extent, suppressEvent);
    // Drawn even when the listeners are not told.
    repaint();
  }

  /**
   * Starts a pan: the view moves to the target, then follows the drag until finishPan.
   */
  public void pan(Envelope target)
  {
    panning = true;
    view.setViewport(target);
  }

  /**
   * Ends the pan: the viewport of the press is shifted by the drag offset in pixels.
   */
  public void finishPan(int[] offset)
  {
    panning = false;
    view.setViewport(shift(pressViewport, offset));
  }

  /**
   * Recentres the viewport on the point, keeping its size.
   */
  public void centerOn(GeoPoint point)
  {
    Envelope extent = view.getViewport();
    view.setViewport(new Envelope(point.x-extent.width/2, point.y-extent.height/2, extent.width, extent.height));
  }

  /**
   * A theme takes part in selections while it is on this viewer.
   */
  public boolean isEditing(Theme theme)
  {
    return themes.contains(theme);
  }

  public void setEditing(boolean editing)
  {
    this.editing = editing;
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public MapView getView()
  {
    return view;
  }

  /**
   * Applies the view's viewport again and redraws.
   */
  public void refresh(MapView mapView)
  {
    mapView.setViewport(mapView.getViewport());
    repaint();
  }

  public void themeChanged(StyleEvent e)
  {
    // 8 is a new highlight, which the map does not draw: repainting would only wipe what the tool
    // drew for the same click, such as a measure ending on an object.
    if (e.type != 8)
      repaint();
  }

  private void press(int x, int y)
  {
    pressViewport = view.getViewport();
    dragged = false;
    panning = false;
    state.pressScreen = new int[] { x, y };
    state.startPosition = view.toWorld(x, y);
    moveTo(x, y);
    state.pressRect = band(x, y);
    // The press band is the one on screen until the first drag erases it.
    state.dragRect = new Rectangle(state.pressRect);
    // Active before the press, so Tool.onPress has no earlier band to erase.
    state.active = true;
    Graphics g = getGraphics();
    dispatch(g, 1);
    if (g != null)
      g.dispose();
  }

  private void drag(int x, int y)
  {
    moveTo(x, y);
    // Once past the threshold the gesture is no click, even if the pointer comes back. Tools see
    // every drag and check state.isValid() themselves.
    if (state.isValid())
      dragged = true;
    Graphics g = getGraphics();
    // dragRect still holds the band on screen, which the tool's onDrag erases.
    dispatch(g, 2);
    state.dragRect = band(x, y);
    if (panning)
      view.setViewport(state.target);
    else if (g != null)
      tool.drawRubberBand(state.dragRect);
    if (g != null)
      g.dispose();
  }

  private void release(int x, int y)
  {
    moveTo(x, y);
    Graphics g = getGraphics();
    dispatch(g, 3);
    if (g != null)
      g.dispose();
    state.active = false;
    panning = false;
    if (!dragged)
      click();
  }

  private void escape()
  {
    Graphics g = getGraphics();
    dispatch(g, 5);
    if (g != null)
      g.dispose();
    state.active = false;
    if (panning)
    {
      panning = false;
      view.setViewport(pressViewport);
    }
  }

  /**
   * A release without a drag: the tool, then the click listeners, then every theme.
   */
  private void click()
  {
    tool.onClick();
    GeoPoint point = state.mapPoint;
    Vector targets;
    synchronized (this)
    {
      targets = (Vector) listeners.clone();
    }
    ValueEvent event = new ValueEvent(this, new GeoPoint(point.x, point.y));
    for (int i = 0; i < targets.size(); i++)
      ((ValueListener) targets.elementAt(i)).valueChanged(event);
    // Kept before the themes hear of it: their highlight listeners ask for it.
    highlight = new GeoPoint(point.x, point.y);
    SelectionEvent selection = new SelectionEvent(this, new GeoPoint(point.x, point.y));
    Object[] selected = getThemes().toArray();
    for (int i = 0; i < selected.length; i++)
      ((Theme) selected[i]).onClassify(selection);
  }

  private void dispatch(Graphics g, int id)
  {
    dispatching = true;
    try
    {
      tool.handleEvent(g, id);
    }
    finally
    {
      dispatching = false;
    }
  }

  /**
   * Fills the state for the pointer at (x, y); the bands are left as they are.
   */
  private void moveTo(int x, int y)
  {
    int[] press = state.pressScreen;
    state.dragScreen = new int[] { x, y };
    state.endPosition = view.toWorld(x, y);
    state.mapPoint = new GeoPoint(state.endPosition[0], state.endPosition[1]);
    state.offset = new int[] { x-press[0], y-press[1] };
    state.target = shift(pressViewport, state.offset);
    double[] corner = view.toWorld(Math.min(x, press[0]), Math.max(y, press[1]));
    state.worldRect = new Envelope(corner[0], corner[1],
        view.toWorldLength(Math.abs(state.offset[0])), view.toWorldLength(Math.abs(state.offset[1])));
  }

  /**
   * The extent moved as the map moves when dragged by offset pixels (screen y grows downward).
   */
  private Envelope shift(Envelope extent, int[] offset)
  {
    return new Envelope(extent.x-offset[0]*view.scale, extent.y+offset[1]*view.scale, extent.width, extent.height);
  }

  /**
   * Rubber band from the press to (x, y) in the form Tool.drawRubberBand reads for the tool's
   * shape.
   */
  private Rectangle band(int x, int y)
  {
    int[] press = state.pressScreen;
    switch (tool.getShape())
    {
      case 1: // circle: centre and radii
        return new Rectangle(press[0], press[1], Math.abs(x-press[0]), Math.abs(y-press[1]));
      case 3: // line: both end points
        return new Rectangle(press[0], press[1], x, y);
      default:
        return new Rectangle(Math.min(x, press[0]), Math.min(y, press[1]), Math.abs(x-press[0]), Math.abs(y-press[1]));
    }
  }
}
