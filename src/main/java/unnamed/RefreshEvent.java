/*
 * Event raised by a component that carries a single int index for its listeners.
 */
package unnamed;

import java.awt.Component;
import java.util.EventObject;

public class RefreshEvent extends EventObject
{
    public int index;
    
    public RefreshEvent(final Component c, final int index) {
        super(c);
        this.index = index;
    }
}
