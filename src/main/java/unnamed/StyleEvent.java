/*
 * EventObject that carries an int type code; Theme sends these to its listeners to say what
 * changed.
 */
package unnamed;

import java.util.EventObject;

public class StyleEvent extends EventObject {
  public int type;

  public StyleEvent(Object source, int type) {
    super(source);
    this.type = type;
  }
}
