package unnamed;

import java.util.EventListener;

public interface ComponentListener2 extends EventListener {
  /**
   * Receives ComponentEvent2 notifications, whose source is an AWT Component.
   */
  public void onComponentEvent(ComponentEvent2 e);
}
