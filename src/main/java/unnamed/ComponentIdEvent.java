package unnamed;

import java.awt.Component;
import java.util.EventObject;

public class ComponentIdEvent extends EventObject {

  public int id;

  /**
   * source must be an AWT Component. id is stored with it for the receivers.
   */
  public ComponentIdEvent(Component source, int id) {
    super(source);
    this.id = id;
  }

}
