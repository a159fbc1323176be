/*
 * Callback that receives an AppEvent through onEditChange.
 */
package unnamed;

public interface EditChangeListener {
  public void onEditChange(AppEvent e);
}
