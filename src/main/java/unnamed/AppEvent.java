package unnamed;

import java.util.EventObject;

/**
 * Evènement de l'application
 *
 */

public class AppEvent extends EventObject {
    /**
     * Constructeur de l'évènement
     * @param _source   la source de l'évènement
     */
    public AppEvent(Object _source) {
        // EventObject throws IllegalArgumentException when the source is null.
        super(_source);
    }
}
