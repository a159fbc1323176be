package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;

/**
 * Modal dialog shown from its constructor. selectedDatum stays null after cancel or window close.
 */
public class DatumDialog extends JDialog implements ActionListener
{
  // References
  public Arpenter app;

  // Gui components
  public String label;
  public JComboBox datumCombo;
  public Projection selectedDatum;

  /**
   * Class constructor
   * @param app Arpenter
   */
  public DatumDialog(Arpenter app)
  {
    this(app, null);
  }
  /**
   * Class constructor
   * @param app Arpenter
   * @param label text replacing the default label, or null
   */
  public DatumDialog(Arpenter app, String label)
  {
    // Modal with a new owner Frame. Because buildUi ends with setVisible, the constructor returns
    // only after dispose().
    super(new Frame(), app.strings.getString("dialog.datum.title"), true);
    this.app = app;
    this.label = label;
    buildUi();
  }
  /**
   * Build the user interface
   */
  public void buildUi()
  {
    JComponent panel;
    panel = new JPanel(new GridBagLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    Border outsideBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(outsideBorder, BorderFactory.createEtchedBorder()), outsideBorder));
    // Label
    JLabel promptLabel = new JLabel(app.strings.getString("dialog.datum.label"));
    // A caller-supplied label replaces the localized default text.
    if (this.label!=null)
      promptLabel.setText(this.label);
    AppUtil.addGridBagComponentDefault(panel, promptLabel, 1.0, 0, 0, 4, 0, 0);
    // Combo
    datumCombo = new JComboBox(ProjectIO.projectionNames);
    // Index 11 is preselected and must be within ProjectIO.projectionNames.
    datumCombo.setSelectedIndex(11);
    AppUtil.addGridBagComponentDefault(panel, datumCombo, 1.0, 0, 0, 4, 0, 0);
    // Separator
    AppUtil.addGridBagComponentDefault(panel, new JSeparator(JSeparator.HORIZONTAL), 1.0, 0, 0, 4, 0, 0);
    // Button Panel
    JComponent buttonPanel = new JPanel(new GridLayout(1, 2, 4, 4));
    AppUtil.addGridBagComponentDefault(panel, buttonPanel, 1.0, 0, 0, 0, 0, 0);
    // OK button
    JButton button;
    button = new JButton(app.strings.getString("dialog.datum.ok"));
    button.setActionCommand("ok");
    button.addActionListener(this);
    buttonPanel.add(button);
    // Enter triggers OK.
    getRootPane().setDefaultButton(button);
    // Cancel button
    button = new JButton(app.strings.getString("dialog.datum.cancel"));
    button.setActionCommand("cancel");
    button.addActionListener(this);
    buttonPanel.add(button);
    pack();
    AppUtil.centerWindow(this);
    // Shown last, after pack and centering, so the dialog appears at its final size and place.
    // This call blocks until dispose.
    setVisible(true);
  }
  /**
   * Button action
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("ok"))
    {
      // The combo index is used directly in ProjectIO.projectionEntries, so the entries must follow
      // the order and length of the names.
      selectedDatum = ProjectIO.projectionEntries[datumCombo.getSelectedIndex()];
      dispose();
    }
    else if (e.getActionCommand().equals("cancel"))
    {
      dispose();
    }
  }
}
