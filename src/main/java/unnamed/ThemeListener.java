/*
 * Empty marker interface; it adds nothing to EventListener.
 */
package unnamed;

import java.util.EventListener;

public interface ThemeListener extends EventListener {
}
