/*
 * Callback for receivers of a SelectionEvent through onClassify.
 */
package unnamed;

import java.util.EventListener;

public interface ClassifyListener extends EventListener {
  public void onClassify(SelectionEvent e);
}
