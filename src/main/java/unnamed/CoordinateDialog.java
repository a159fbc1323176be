/*
 * Modal dialog that asks for one point's two coordinates and leaves the result in public fields.
 * The constructor builds the form and shows it, and because the dialog is modal the constructor
 * returns only after OK or Cancel closes it, so the caller reads confirmed, longitude and latitude
 * right after constructing it. OK parses both fields into longitude and latitude, while Cancel or
 * closing the window leaves confirmed false.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
* Saisie des cooordonnées d'un point
*/
public class CoordinateDialog extends JDialog implements ActionListener {
	private Arpenter arpenter;
	/**
	 * Set true only by the OK button, and set even when parsing fails.
	 */
	public boolean confirmed = false;
	public float longitude, latitude;
	/**
	 * Mode 0 labels the fields longitude and latitude; any other value keeps the generic x and y
	 * labels.
	 */
	private int mode;
	public JTextField xField, yField;

	public CoordinateDialog(Arpenter theApp, Frame owner, int mode) {
		super(owner, theApp.strings.getString("dialog.coord.title"), true);
		this.arpenter = theApp;
		this.mode = mode;
		buildUi();
	}

	public void buildUi() {
		JComponent pane = new JPanel(new GridBagLayout());
		getContentPane().add(pane, BorderLayout.CENTER);
		Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		pane.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
					emptyBorder,
					BorderFactory.createEtchedBorder()
				),
				emptyBorder
			)
		);

		AppUtil.addGridBagComponentDefault(pane,
			new JLabel(arpenter.strings.getString("dialog.coord.label")),
			1.0, 0, 0, 4, 0, 0);
		AppUtil.addGridBagComponentDefault(pane,
			new JSeparator(JSeparator.HORIZONTAL),
			1.0, 0, 0, 4, 0, 0);
		JLabel xLabel = new JLabel(arpenter.strings.getString("dialog.coord.x"));
		if ( mode == 0 ) {
			xLabel.setText(arpenter.strings.getString("dialog.coord.longitude"));
		} //if
		AppUtil.addGridBagComponentDefault(pane, xLabel, 0.0, 0, 0, 4, 4, -1);
		xField = new JTextField("", 10);
		AppUtil.addGridBagComponentDefault(pane, xField, 1.0, 0, 0, 4, 0, 0);
		JLabel yLabel = new JLabel(arpenter.strings.getString("dialog.coord.y"));
		if ( mode == 0 ) {
			yLabel.setText(arpenter.strings.getString("dialog.coord.latitude"));
		} //if
		AppUtil.addGridBagComponentDefault(pane, yLabel, 0.0, 0, 0, 4, 4, -1);
		yField = new JTextField("", 10);
		AppUtil.addGridBagComponentDefault(pane, yField, 1.0, 0, 0, 4, 0, 0);
		AppUtil.addGridBagComponentDefault(pane,
			new JSeparator(JSeparator.HORIZONTAL),
			1.0, 0, 0, 5, 0, 0);
		Container buttonsPanel = new JPanel(new GridLayout(1, 2, 4, 4));
		AppUtil.addGridBagComponentDefault(pane, buttonsPanel, 1.0, 0, 0, 0, 0, 0);
		JButton okButton = new JButton(arpenter.strings.getString("dialog.coord.ok"));
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		buttonsPanel.add(okButton);
		// Pressing Enter in either text field activates OK.
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton(arpenter.strings.getString("dialog.coord.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonsPanel.add(cancelButton);
		// pack() must run before centering so the window is centred at its final size, and
		// setVisible comes last because on this modal dialog it blocks until dispose().
		pack();
		AppUtil.centerWindow(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent evt) {
		if ( evt.getActionCommand().equals("ok") ) {
			confirmed = true;
			try {
				// A comma decimal separator is turned into a dot, so that "2,35" parses as 2.35
				// instead of failing.
				String sx = AppUtil.replaceString(xField.getText(), ",", ".");
				String sy = AppUtil.replaceString(yField.getText(), ",", ".");
				longitude = Float.parseFloat(sx);
				latitude = Float.parseFloat(sy);
			} catch ( Exception e ) {
				e.printStackTrace();
				// If either field is empty or not a number, both values become -1 while confirmed
				// stays true.
				longitude = -1;
				latitude = -1;
			}
			dispose();
		} else if ( evt.getActionCommand().equals("cancel") ) {
			dispose();
		}
	}
}
