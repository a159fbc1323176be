/*
 * Event object carrying its source and one integer index fixed at construction.
 */
package unnamed;

import java.util.EventObject;

/**
 * Event carrying an integer index.
 */
public class IndexEvent extends EventObject {
    
    public int index;
    
    public IndexEvent(Object source, int index) {
        super(source);
        this.index = index;
    }
    
}
