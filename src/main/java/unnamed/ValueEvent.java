/*
 * Event that carries a GeoPoint value from any source object.
 */
package unnamed;

import java.util.EventObject;

public class ValueEvent extends EventObject
{
    public GeoPoint value;
    
    public ValueEvent(final Object source, final GeoPoint value) {
        super(source);
        this.value = value;
    }
}
