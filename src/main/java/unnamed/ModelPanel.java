package unnamed;

import java.awt.Panel;

/**
 * AWT panel showing a colour scale, such as a legend entry or a colour bar.
 */
public abstract class ModelPanel extends Panel {

  public ColorScale model;

  /**
   * Does not call refresh: a subclass builds its components after this constructor.
   */
  public ModelPanel(ColorScale model) {
    this.model = model;
  }

  public void setModel(ColorScale model) {
    this.model = model;
    updateView();
  }

  /**
   * Brings the components in line with the model.
   */
  public abstract void refresh();

  public void updateView() {
    refresh();
    repaint();
  }
}
