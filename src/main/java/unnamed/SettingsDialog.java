package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog for editing the project's title, description, projection and outline width. On OK it also
 * redraws the map.
 */
public class SettingsDialog extends JDialog implements ActionListener {

    public Arpenter arpenter;
    public int result;
    public JTextField projectTitle;
    public JTextField projectOutlineWidth;
    public JTextArea projectDescription;
    public JComboBox projectionCombo;

    /**
     * Selects a specific projection in the dropdown menu.
     *
     * @param projectionCombo   projection combo box
     * @param projection        projection to be selected
     */
    public static void selectProjection(JComboBox projectionCombo, Projection projection) {
        // Assumes the combo holds ProjectIO.projectionNames in the same order. With no matching name
        // the current selection stays, and with duplicates the last match wins.
        for (int i = 0; i < ProjectIO.projectionNames.length; i++) {
            if (projection.getName().equals(projectionCombo.getItemAt(i))) {
                projectionCombo.setSelectedIndex(i);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ok")) {
            // save settings
            arpenter.project.title = projectTitle.getText();
            arpenter.project.description = projectDescription.getText();
            // ProjectIO.projectionEntries is indexed in parallel with ProjectIO.projectionNames.
            arpenter.project.projection = ProjectIO.projectionEntries[projectionCombo.getSelectedIndex()];

            // A decimal comma is accepted, and the value is clamped to 0.5–10, so "12,5" becomes
            // 10. An empty or non-numeric field keeps the current width.
            float width = arpenter.project.outlineWidth;
            try {
                width = Float.parseFloat(AppUtil.replaceString(projectOutlineWidth.getText(), ",", "."));
            } catch (NumberFormatException ex) {
            }
            if (width < 0.5f) width = 0.5f;
            if (width > 10.0f) width = 10;
            arpenter.project.outlineWidth = width;


            // redraw map
            arpenter.mapView.refresh(arpenter.mapView.getView());

            // result is 0 for OK and 1 for cancel.
            result = 0;
            dispose();
        } else if (e.getActionCommand().equals("cancel")) {
            result = 1;
            dispose();
        }
    }
}
