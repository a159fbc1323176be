package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Maintains viewport and display geometry
 */
public final class MapView extends Component
{
  private final boolean lockAspect = false;

  /**
   * Description of the viewport geometry
   */
  public Envelope viewport;

  /**
   * Size of the display area in pixels
   */
  public Rectangle bounds;

  /**
   * Whether the same scale is used in both dimensions
   */
  public boolean uniformScale = true;
  /**
   * World units per pixel
   */
  public double scale = Double.NaN;
  /**
   * World units per pixel in the x-dimension
   */
  public double scaleX = Double.NaN;
  /**
   * World units per pixel in the y-dimension
   */
  public double scaleY = Double.NaN;
  public Vector listeners = new Vector();

  public CoordinateTransform transform = null;

  /**
   * Class constructor.
   */
  public MapView()
  {
  }

  /**
   * Set the viewport to the given viewport
   */
  public MapView(Envelope env, Rectangle viewBounds)
  {
    // Must be set before setViewport, because recomputeScale divides by bounds.
    this.bounds = viewBounds;
    setViewport(env);
    refitView();
    if (scale == Double.POSITIVE_INFINITY)
      scale = 1;
  }

  public String toString()
  {
    return super.toString()+" "+scale;
  }

  /**
   * Set the viewport to the given extent
   */
  public void setViewport(Envelope env)
  {
    setViewport(env, false);
  }

  /**
   * Set the viewport to the given extent; listeners are not notified
   * when suppressEvent is true.
   */
  public void setViewport(Envelope env, boolean suppressEvent)
  {
    // Stored unprojected. getViewport projects it back for callers.
    this.viewport = unprojectRect(env);
    // Set scale such that the larger dimensions of the view bounds can be displayed.
    recomputeScale(suppressEvent);
  }

  public void setViewportQuiet(Envelope env)
  {
    // Stores env as given, skipping unprojectRect. Listeners are still notified.
    this.viewport = env;
    recomputeScale(false);
  }

  /**
   * Set the size of the display area without notifying listeners
   */
  public void setViewSize(Rectangle rectangle)
  {
    // Copied, so later changes to the caller's Rectangle have no effect.
    this.bounds = new Rectangle(rectangle);
    recomputeScale(true);
  }

  /**
   * Return our viewport (a copy since it's mutable)
   */
  public Envelope getViewport()
  {
    return projectRect(viewport);
  }

  private void refitView()
  {
    recomputeScale(false);
  }

  /**
   * Set the scale according to the current viewport and view bounds (size),
   * then recenter the viewport on the scaled extent
   */
  private void recomputeScale(boolean suppressEvent)
  {
    if (uniformScale)
    {
      // Takes the larger units-per-pixel so the whole viewport fits. A 1000x500 viewport in
      // 200x200 pixels gives 5, not 2.5.
      if (viewport.width/bounds.width>viewport.height/bounds.height)
        scale = viewport.width/bounds.width;
      else
        scale = viewport.height/bounds.height;

      // A zero-pixel view divides to infinity, so 1 is used instead.
      if (scale==Double.POSITIVE_INFINITY)
        scale = 1;
    }
    else
    {
      scaleX = viewport.width/bounds.width;
      scaleY = viewport.height/bounds.height;

      if (scaleX==Double.POSITIVE_INFINITY)
        scaleX = 1;
      if (scaleY==Double.POSITIVE_INFINITY)
        scaleY = 1;
    }

    // Adjust the extent to reflect the correct scale factor
    double[] topRight = toWorldRaw(bounds.width, 0);
    double oldWidth = viewport.width;
    double oldHeight = viewport.height;
    viewport.expandToInclude(new GeoPoint(topRight[0], topRight[1]));
    // Half the growth comes off the origin to keep the extent centred: 250 in y for the example.
    double shiftX = (0.5*(viewport.width - oldWidth));
    double shiftY = (0.5*(viewport.height - oldHeight));
    viewport = new Envelope(viewport.x-shiftX, viewport.y-shiftY, viewport.width, viewport.height);
    if (!suppressEvent)
      notifyChanged();
  }

  /**
   * Convert a world-coordinate length to a pixel measure
   */
  public int toPixel(double x)
  {
    // Uses the uniform scale only.
    return (int) Math.round(x/scale);
  }

  public final double[] unproject(double x, double y)
  {
    double[] point = new double[2];
    // A null transform acts as identity, returning a new array.
    if (transform==null)
    {
      point[0] = x;
      point[1] = y;
      return point;
    }
    else
      return transform.unproject(x, y);
  }

  public Envelope unprojectRect(Envelope rectangle)
  {
    if (transform==null)
      return new Envelope(rectangle);
    else
      return transform.unprojectRect(rectangle);
  }

  public final double[] project(double x, double y)
  {
    double[] point = new double[2];
    if (transform==null)
    {
      point[0] = x;
      point[1] = y;
      return point;
    }
    else
      return transform.project(x, y);
  }

  public Envelope projectRect(Envelope rectangle)
  {
    if (transform==null)
      return new Envelope(rectangle);
    else
      return transform.projectRect(rectangle);
  }

  /**
   * Get pixel coordinates for a world point
   */
  public int[] toPixelPoint(double x, double y)
  {
    if (uniformScale)
    {
      double[] unprojected = unproject(x, y);
      double unprojectedX = unprojected[0];
      double unprojectedY = unprojected[1];
      int[] pt = new int[] { 0, 0 };
      // Only the uniform branch unprojects and rounds. The other branch uses raw coordinates and
      // truncates.
      double xp = ((unprojectedX-viewport.x)/scale);
      double yp = ((unprojectedY-viewport.y)/scale);
      // mirror on the horizontal. origin is top left
      double yr = bounds.height - yp;
      pt[0] = (int)Math.round(xp);
      pt[1] = (int)Math.round(yr);
      return pt;
    }
    else
    {
      int[] pt = new int[] { 0, 0 };
      double xp = ((x-viewport.x)/scaleX);
      double yp = ((y-viewport.y)/scaleY);
      // mirror on the horizontal. origin is top left
      double yr = bounds.height - yp;
      pt[0] = (int)xp;
      pt[1] = (int)yr;
      return pt;
    }
  }

  public int[] toPixelPoint(GeoPoint point)
  {
    return toPixelPoint(point.x, point.y);
  }

  /**
   * Convert a pixel length to a world length.
   * With non-uniform scaling the scale is set to the smaller of both scales.
   */
  public double toWorldLength(double distance)
  {
    if (uniformScale)
      return distance*scale;

    // Overwrites the scale field as a side effect.
    scale = Math.min(scaleX, scaleY);
    return distance*scale;
  }

  /**
   * Convert a pixel point to a world point
   */
  public double[] toWorld(int x, int y)
  {
    return toWorldInternal(x, y, true);
  }

  /**
   * Convert a pixel point to a world point without projecting it
   */
  public double[] toWorldRaw(int x, int y)
  {
    return toWorldInternal(x, y, false);
  }

  public double[] toWorldInternal(int x, int y, boolean correctProjection)
  {
    if (uniformScale)
    {
      double ld[] = new double[]{0, 0};
      double xd = x;
      double yd = y;
      xd *= scale;
      // Get world position by adding viewport origin
      xd += viewport.x;
      // Pixel y grows downwards; invert it
      yd = (bounds.height - yd)*scale;
      yd += viewport.y;
      // Projection applies only with uniform scale. The non-uniform branch ignores
      // correctProjection.
      if (correctProjection)
        ld = project(xd, yd);
      else
      {
        ld[0] = xd;
        ld[1] = yd;
      }
      return ld;
    }
    else
    {
      double ld[] = new double[]{0, 0};
      double xd = x;
      double yd = y;
      // X scale applied horizontally, Y scale applied vertically
      xd *= scaleX;
      // Get world position by adding viewport origin
      xd += viewport.x;
      // Pixel y grows downwards; invert it
      yd = (bounds.height - yd)*scaleY;
      yd += viewport.y;
      ld[0] = xd;
      ld[1] = yd;
      return ld;
    }
  }

  public synchronized void addListener(SelectionListener listener)
  {
    listeners.addElement(listener);
  }

  public synchronized void removeListener(SelectionListener listener)
  {
    listeners.removeElement(listener);
  }

  public void notifyChanged()
  {
    ScaleEvent event = new ScaleEvent(this, scale);
    Vector listenerListCopy;

    synchronized (this)
    {
      listenerListCopy = (Vector)listeners.clone();
    }
    if (listenerListCopy.size()>0)
    {
      // Listeners are notified newest first.
      for (int i=listenerListCopy.size()-1; i>=0; i--)
        ((SelectionListener)listenerListCopy.elementAt(i)).onSelect(event);
    }

  }

  /**
   * Convert a GeoPolygon's world coordinates to screen pixels
   */
  public GeoPolygon toPixelPolygon(GeoPolygon polygon)
  {
    // Sized by xs.length, but the constructor copies only numPoints. Arrays built by GeoPolygon's
    // own constructors and addPoint have exactly that length.
    double[] xPixels = new double[polygon.xs.length];
    double[] yPixels = new double[polygon.ys.length];
    int[] pixel = new int[]{0, 0};

    for (int i=0; i<polygon.xs.length; i++)
    {
      pixel = toPixelPoint(polygon.xs[i], polygon.ys[i]);
      xPixels[i] = pixel[0];
      yPixels[i] = pixel[1];
    }

    return new GeoPolygon(polygon.getId(), xPixels, yPixels, polygon.numPoints);
  }

}
