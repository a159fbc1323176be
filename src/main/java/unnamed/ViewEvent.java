package unnamed;

import java.awt.Component;
import java.util.EventObject;

/** 
 * Interest in this event results from interests in a change of the view of a map. 
 */
public class ViewEvent extends EventObject {

    /**
     * The envelope of the new view, stored as passed without a copy.
     */
    public Envelope view;

    public ViewEvent(Component source, Envelope view)
    {
        super(source);
        this.view = view;
    }

}
