package unnamed;

import java.util.EventListener;

/**
 * I am the value listener interface. Objects that are interested in changes to certain
 * values should implement this interface.
 */

public interface ValueListener extends EventListener {
    public void valueChanged(ValueEvent e);
}
