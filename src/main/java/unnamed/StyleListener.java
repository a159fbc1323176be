/*
 * Callback that receives an IndexEvent through onStyleEvent.
 */
package unnamed;

import java.util.EventListener;

public interface StyleListener extends EventListener {
  public void onStyleEvent(IndexEvent e);
}
