package unnamed;

import java.awt.Component;
import java.util.EventObject;

/**
 * Event carrying an int index from a component; no range is checked.
 */
public class IndexEvent2 extends EventObject
{
    public int index;
    
    public IndexEvent2(final Component c, final int index) {
        super(c);
        this.index = index;
    }
}
