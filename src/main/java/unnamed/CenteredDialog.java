/*
 * Abstract AWT dialog that, whenever it is made visible, first moves itself so its current size
 * sits centered over the parent's bounds, then shows as usual.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;

/**
 * Dialog that centers itself over its parent when shown.
 */
public abstract class CenteredDialog extends Dialog {
    
    public CenteredDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }
    
    public void setVisible(boolean visible) {
        if (visible) {
            Rectangle parentBounds = this.getParent().getBounds();
            Rectangle bounds = this.getBounds();
            // For example, a parent at x=100 with width 800 and a dialog of width 200 give x = 100
            // + 600/2 = 400.
            this.setLocation(
                parentBounds.x + (parentBounds.width - bounds.width) / 2,
                parentBounds.y + (parentBounds.height - bounds.height) / 2
            );
        }
        super.setVisible(visible);
    }
    
    
}
