/*
 * Event carrying a selected point. hasSelection is fixed at construction to whether that point was
 * non-null, so later changes to selection don't update it.
 */
package unnamed;

import java.awt.Component;
import java.util.EventObject;

public class SelectionEvent extends EventObject
{
    public GeoPoint selection;
    public final boolean hasSelection;
    
    public SelectionEvent(final Component c, final GeoPoint selection) {
        super(c);
        this.hasSelection = (selection != null);
        this.selection = selection;
    }
}
