/*
 * A non-modal dialog where the user picks what kind of feature to digitize and gives it a name.
 * Three toggle buttons write a mode code into the owner's drawMode field: 0 for point, 1 for line,
 * 2 for area. The button matching the current code starts selected. The typed name is read back
 * through getFeatureName. Closing the window clears the owner's references to the dialog and its
 * pending points before disposing, and the constructor both builds and shows the dialog.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class DigitizeDialog extends JDialog implements ActionListener {

    /**
     * The shared application object: the dialog reads its strings, frame and drawMode, and clears
     * its digitizeDialog and pendingPoints fields on close.
     */
    public Arpenter owner;
    public JTextField nameField;

    public DigitizeDialog(Arpenter owner, String title) {
        // Passing false makes the dialog non-modal, so the user can keep clicking the map while it
        // is open.
        super(owner.frame, title, false);
        this.owner = owner;
        // buildUi ends with setVisible(true), so constructing the dialog also shows it.
        buildUi();
    }

    public void buildUi() {
        // Swing takes no close action of its own, so the listener below runs every close step;
        // default hiding would leave the owner's fields pointing at this dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Drop the pending points so the next session starts empty, then repaint the map
                // view. The counter goes on: the digitized themes keep their shapes and ids.
                owner.digitizeDialog = null;
                owner.pendingPoints = null;
                owner.mapView.repaint();
                // Disposal comes last, after the owner no longer refers to this dialog.
                dispose();
            }
        });

        getContentPane().setLayout(new BorderLayout());

        JComponent panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(panel, BorderLayout.CENTER);

        AppUtil.addGridBagComponentDefault(panel, new JLabel(owner.strings.getString("dialog.digitize.label"), JLabel.LEFT), 1.0, 0, 0, 3, 0, 0);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        AppUtil.addGridBagComponentDefault(panel, toolBar, 1.0, 0, 0, 3, 0, 0);

        // The group lets at most one of the three toggles be selected, so a click on one deselects
        // the others.
        ButtonGroup buttonGroup = new ButtonGroup();

        // The icon path is relative to the working directory.
        JToggleButton pointButton = new JToggleButton(new ImageIcon("images/point_16x16.gif"));
        pointButton.setBackground(Color.white);
        pointButton.setToolTipText(owner.strings.getString("dialog.digitize.tip.point"));
        pointButton.setActionCommand("point");
        pointButton.addActionListener(this);
        toolBar.add(pointButton);
        // This preselects the mode already in use. If drawMode is none of 0, 1 or 2, no button
        // starts selected.
        if (owner.drawMode == 0) {
            pointButton.setSelected(true);
        }
        buttonGroup.add(pointButton);

        JToggleButton lineButton = new JToggleButton(new ImageIcon("images/line_16x16.gif"));
        lineButton.setBackground(Color.white);
        lineButton.setToolTipText(owner.strings.getString("dialog.digitize.tip.line"));
        lineButton.setActionCommand("line");
        lineButton.addActionListener(this);
        toolBar.add(lineButton);
        if (owner.drawMode == 1) {
            lineButton.setSelected(true);
        }
        buttonGroup.add(lineButton);

        JToggleButton areaButton = new JToggleButton(new ImageIcon("images/area_16x16.gif"));
        areaButton.setBackground(Color.white);
        areaButton.setToolTipText(owner.strings.getString("dialog.digitize.tip.area"));
        areaButton.setActionCommand("area");
        areaButton.addActionListener(this);
        toolBar.add(areaButton);
        if (owner.drawMode == 2) {
            areaButton.setSelected(true);
        }
        buttonGroup.add(areaButton);

        AppUtil.addGridBagComponentDefault(panel, new JLabel(owner.strings.getString("dialog.digitize.name")), 0.0, 0, 0, 0, 4, -1);

        // The default name comes from the resource bundle; the field is 20 columns wide.
        nameField = new JTextField(owner.strings.getString("dialog.digitize.defaultname"), 20);
        AppUtil.addGridBagComponentDefault(panel, nameField, 1.0, 0, 0, 0, 0, 0);

        // Packing first gives the dialog its real size, which the placement below needs.
        pack();

        // place the dialog near the top right corner of the main frame
        Point posFrame = owner.frame.getLocation();
        Dimension sizeFrame = owner.frame.getSize();
        // Example: a frame at (100, 50) that is 800 wide and a dialog 200 wide give x = 100 + 800
        // - 200 - 25 = 675 and y = 75.
        setLocation(posFrame.x + sizeFrame.width - getSize().width - 25, posFrame.y + 25);
        setVisible(true);
    }

    /**
     * This returns the raw field text, which may be empty, untrimmed.
     */
    public String getFeatureName() {
        return nameField.getText();
    }

    /**
     * Each action command maps to its drawMode code; any other command leaves the mode unchanged.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("point")) {
            owner.drawMode = 0;
        } else if (e.getActionCommand().equals("line")) {
            owner.drawMode = 1;
        } else if (e.getActionCommand().equals("area")) {
            owner.drawMode = 2;
        }
    }

}
