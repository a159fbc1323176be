package unnamed;

import java.awt.Rectangle;

/**
 * Mouse state of the current gesture on an Editor. The editor fills it in place before each tool
 * event; a tool keeps the reference it got in attach.
 */
public class EditorState
{
  /**
   * Pixels the pointer must move from the press before the gesture counts as a drag.
   */
  private static final int MINIMUM_DRAG = 3;

  /**
   * A gesture is in progress: set on the press, cleared on the release or on Escape.
   */
  public boolean active = false;
  /**
   * Rubber band at the press, and the band last drawn while dragging.
   */
  public Rectangle pressRect = new Rectangle();
  public Rectangle dragRect = new Rectangle();
  /**
   * World position of the pointer at the latest event.
   */
  public GeoPoint mapPoint;
  /**
   * Pixel positions of the press and of the latest event.
   */
  public int[] pressScreen;
  public int[] dragScreen;
  /**
   * World positions of the same two points.
   */
  public double[] startPosition;
  public double[] endPosition;
  /**
   * The rectangle between the press and the latest event, in world units.
   */
  public Envelope worldRect;
  /**
   * The viewport at the press shifted by the drag: the view a pan of this gesture leads to.
   */
  public Envelope target;
  /**
   * The drag in pixels, dragScreen less pressScreen.
   */
  public int[] offset = { 0, 0 };

  /**
   * The pointer has moved far enough from the press to act on.
   */
  public boolean isValid()
  {
    return Math.abs(offset[0]) >= MINIMUM_DRAG || Math.abs(offset[1]) >= MINIMUM_DRAG;
  }

  /**
   * The drag spans both directions, so it encloses a real rectangle.
   */
  public boolean isRectangle()
  {
    return Math.abs(offset[0]) >= MINIMUM_DRAG && Math.abs(offset[1]) >= MINIMUM_DRAG;
  }
}
