package unnamed;

import java.awt.Color;
import java.util.Vector;

/**
 * Base of the colour scales edited through a dialog and shown in a legend panel. Listeners are
 * told of every change through refreshPanel.
 */
public abstract class ColorPickerBase implements ColorScale {

    public ColorDialog dialog;
    public ModelPanel panel;
    /**
     * NaN by default, which no value equals, so nothing gets the no-data colour until it is set.
     */
    public double noDataValue = Double.NaN;
    public Color noDataColor = Color.white;
    /**
     * 0, 1 or 2 (box, line, point): LegendPanel shows any other count as a box.
     */
    public int classCount = 0;
    public Vector listeners = new Vector();

    /**
     * The legend panel, created on first use.
     */
    public abstract ModelPanel getPanel();

    /**
     * Updates the panel if there is one, then tells the listeners that the scale changed.
     */
    public void refreshPanel() {
        if (panel != null) {
            panel.updateView();
        }
        AppEvent event = new AppEvent(this);
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((EditChangeListener) targets.elementAt(i)).onEditChange(event);
        }
    }

    /**
     * One class: 0 for every value, -1 for the no-data value.
     */
    public int indexOf(double val) {
        if (val == noDataValue) {
            return -1;
        }
        return 0;
    }

    public void setData(Attribute db) {
        // Every value but the no-data value shares one class, so the data changes no colour.
    }

    public void setClassCount(int classes) {
        this.classCount = classes;
    }

    public int getClassCount() {
        return classCount;
    }

    public synchronized void addListener(EditChangeListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(EditChangeListener listener) {
        listeners.removeElement(listener);
    }
}
