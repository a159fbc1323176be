package unnamed;

import java.util.EventListener;

/**
 * Told by a Theme when its style, labels, classifier or layer change.
 */
public interface ThemeChangeListener extends EventListener {

  public void themeChanged(StyleEvent e);

}
