package unnamed;

import java.util.EventListener;

public interface ComponentIdListener extends EventListener {
  /**
   * Receives ComponentIdEvent notifications, whose source is an AWT Component.
   */
  public void onComponentEvent(ComponentIdEvent e);
}
