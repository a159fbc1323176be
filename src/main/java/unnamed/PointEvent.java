package unnamed;

import java.awt.Component;
import java.util.EventObject;

/** 
 * Interest in this event results from interests in a change of the centre of a map. 
 */
public class PointEvent extends EventObject {
    /**
     * The new center point, stored as passed without a copy.
     */
    public GeoPoint point;

    public PointEvent(Component source, GeoPoint point)
    {
        super(source);
        this.point = point;
    }


}
