/*
 * Presents two buttons, and each one writes its answer into a static flag before closing the
 * dialog. The normal button clears ShapeChoiceSettings.ignoreM and the terrasync button sets it.
 * The constructor builds the layout and shows the dialog, so it returns only after a button or the
 * window's close control has dismissed it.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Modal dialog asking how shapes should be handled. The answer goes into the static
 * ShapeChoiceSettings.ignoreM, not into result.
 */
public class ShapeChoiceDialog extends JDialog implements ActionListener
{
    public int result = 1;

    public Arpenter arpenter;

    public ShapeChoiceDialog(Arpenter target)
    {
        // The title string is appended directly after the product name with no separator, so any
        // spacing must come from the resource string.
        super(target.frame, "ArpentGIS-PC"+target.strings.getString("dialog.shapechoice.title"), true);
        arpenter = target;
        buildLayout();
    }

    public void buildLayout()
    {
        JPanel content = new JPanel(new GridBagLayout());
        Border margin = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(margin, BorderFactory.createEtchedBorder()), margin));
        getContentPane().add(content, BorderLayout.CENTER);

        AppUtil.addGridBagComponentDefault(content, new JLabel(arpenter.strings.getString("dialog.shapechoice.label")), 1, 0, 0, 3, 0, 0);

        AppUtil.addGridBagComponentDefault(content, new JSeparator(SwingConstants.HORIZONTAL), 1, 0, 0, 6, 0, 0);

        JButton normalButton = new JButton(arpenter.strings.getString("dialog.shapechoice.button.normal"));
        normalButton.setActionCommand("normal");
        normalButton.addActionListener(this);
        AppUtil.addGridBagComponentDefault(content, normalButton, 1, 0, 0, 5, 0, 0);
        JButton terrasyncButton = new JButton(arpenter.strings.getString("dialog.shapechoice.button.terrasync"));
        terrasyncButton.setActionCommand("terrasync");
        terrasyncButton.addActionListener(this);
        AppUtil.addGridBagComponentDefault(content, terrasyncButton, 1, 0, 0, 5, 0, 0);

        pack();
        AppUtil.centerWindow(this);
        // Modal, so this blocks until a button handler calls dispose(). Closing the window instead
        // leaves ignoreM at whatever value it already had.
        show();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Because ignoreM is static, the choice applies to every later reader in the process, not
        // just to this dialog instance. Any other command is ignored and the dialog stays open.
        if (e.getActionCommand().equals("normal"))
        {
            ShapeChoiceSettings.ignoreM = false;
            dispose();
        }
        else if (e.getActionCommand().equals("terrasync"))
        {
            ShapeChoiceSettings.ignoreM = true;
            dispose();
        }
    }
}
