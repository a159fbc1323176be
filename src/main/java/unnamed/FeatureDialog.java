/*
 * Modal dialog that either creates a Feature or edits one in place for an AttribDictionaryEditor.
 * Each constructor stores its input and calls buildLayout, which fills the form, centers the
 * dialog and shows it; because the dialog is modal, the constructor returns only after the dialog
 * closes. actionPerformed rejects a blank name, copies the fields into the existing feature or
 * into a new one handed to owner.addFeature, then disposes. The caller reads result afterwards: 0
 * after OK, and 1 after cancel or closing the window.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class FeatureDialog extends JDialog implements ActionListener, WindowListener {
	
	public AttribDictionaryEditor owner;
	
	public Arpenter app;
	
	public int result = 1;
	
	public Feature feature;
	
	public int typeIndex;
	
	public JComboBox typeCombo;
	
	public JTextField nameField;
	
	public JTextField commentField;

	/**
	 * New-feature path: featureType selects the combo entry and must be 0 to 2, since the combo
	 * holds three entries and setSelectedIndex throws IllegalArgumentException otherwise.
	 */
	public FeatureDialog(AttribDictionaryEditor owner, int featureType) {
		super(owner, owner.app.strings.getString("dialog.attrib_dic_editor.feature.title"), true);
		this.owner = owner;
		this.app = owner.app;
		
		typeIndex = featureType;
		
		buildLayout();
	}
	
	/**
	 * Edit path: typeIndex stays 0 while the combo is built, then the feature's own type replaces
	 * it during prefill.
	 */
	public FeatureDialog(AttribDictionaryEditor owner, Feature feat) {
		super(owner, owner.app.strings.getString("dialog.attrib_dic_editor.feature.title"), true);
		this.owner = owner;
		this.app = owner.app;
		
		feature = feat;
		
		buildLayout();
	}

	public void buildLayout() 
	{	addWindowListener(this);
		JComponent panel = new JPanel(new GridBagLayout());
		Border regularBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		panel.setBorder(BorderFactory.createCompoundBorder(
    		BorderFactory.createCompoundBorder(regularBorder, BorderFactory.createEtchedBorder())
    		, regularBorder));
    	getContentPane().add(panel,"Center");

		// Labels take gridwidth RELATIVE and their fields gridwidth 0 (REMAINDER), so each label
		// and field pair fills one row.
		AppUtil.addGridBagComponentDefault(panel, new JLabel(app.strings.getString("dialog.attrib_dic_editor.feature.type")), 0.0, 0, 0, 6, 4, GridBagConstraints.RELATIVE);
			String[] types = new String[3];
				types[0] = app.strings.getString("dialog.attrib_dic_editor.feature.type.1");
				types[1] = app.strings.getString("dialog.attrib_dic_editor.feature.type.2");
				types[2] = app.strings.getString("dialog.attrib_dic_editor.feature.type.3");
		typeCombo = new JComboBox(types);
			typeCombo.setSelectedIndex(typeIndex);
		AppUtil.addGridBagComponentDefault(panel, typeCombo, 1.0, 0, 0, 6, 0, 0);
			
		nameField = new JTextField("",20);
		// Focus is requested again in windowOpened, once the dialog is showing.
		nameField.requestFocus();
		JLabel nameLabel = new JLabel (app.strings.getString("dialog.attrib_dic_editor.feature.name"));
			nameLabel.setDisplayedMnemonic(KeyEvent.VK_N);
			nameLabel.setLabelFor(nameField);
		AppUtil.addGridBagComponentDefault(panel, nameLabel, 0.0, 0, 0, 6, 4, GridBagConstraints.RELATIVE);
		AppUtil.addGridBagComponentDefault(panel, nameField, 1.0, 0, 0, 6, 0, 0);
			
		commentField = new JTextField("",20);
		JLabel commentLabel = new JLabel (app.strings.getString("dialog.attrib_dic_editor.feature.comments"));
			commentLabel.setDisplayedMnemonic(KeyEvent.VK_C);
			commentLabel.setLabelFor(commentField);
		AppUtil.addGridBagComponentDefault(panel, commentLabel, 0.0, 0, 0, 6, 4, GridBagConstraints.RELATIVE);
		AppUtil.addGridBagComponentDefault(panel, commentField, 1.0, 0, 0, 6, 0, 0);
			
    	JComponent buttonPanel = new JPanel(new GridLayout(1,2,4,4));
    		// Gridwidth 0 puts the buttons on a row of their own below the fields.
    		AppUtil.addGridBagComponentDefault(panel, buttonPanel, 1, 0, 0, 0, 0, 0);
    
    	JButton b;
    		b = new JButton(app.strings.getString("dialog.attrib_dic_editor.feature.ok"));
    			b.setActionCommand("ok");
    			b.addActionListener(this);
    		buttonPanel.add(b);
    		// Enter in any field triggers OK.
    		getRootPane().setDefaultButton(b);
    		b = new JButton(app.strings.getString("dialog.attrib_dic_editor.feature.cancel"));
    			b.setActionCommand("cancel");
    			b.addActionListener(this);
    		buttonPanel.add(b);
    	
    	// Prefill runs after the combo is built so feature.type overrides the initial selection;
    	// the feature's label fills the comment field.
    	if (feature != null)  {
    		nameField.setText(feature.name);
    		commentField.setText(feature.label);
    		typeCombo.setSelectedIndex(feature.type);
    	}
    	pack();
        AppUtil.centerWindow(this);

      	// Blocks here until dispose because the dialog is modal.
      	setVisible(true);	
	}


	public void actionPerformed(ActionEvent event) 
	{	if (event.getActionCommand().equals("ok")) 
		{	if (nameField.getText().trim().equals("")) {
				JOptionPane.showMessageDialog(this, app.strings.getString("dialog.attrib_dic_editor.feature.error1")
					, app.strings.getString("dialog.attrib_dic_editor.error.title")
					, JOptionPane.ERROR_MESSAGE);
				return;
			}

			
			if (feature != null) {
				feature.type = typeCombo.getSelectedIndex();
				feature.name = nameField.getText();
				feature.label = commentField.getText();

				// The feature was changed in place, so the owner's lists are refreshed and the
				// owner is marked modified.
				owner.refreshLists();
				owner.modified = true;
			} else {
				// Without an existing feature, a new one is built from the fields and the owner
				// takes it through addFeature.
				Feature newFeature = new Feature();
					newFeature.type = typeCombo.getSelectedIndex();
					newFeature.name = nameField.getText();
					newFeature.label = commentField.getText();
					
				owner.addFeature(newFeature);
			}
			
			// Result 0 tells the caller, which reads it once the constructor returns, that OK was
			// accepted.
			result = 0;
			this.dispose();
			
		} else if (event.getActionCommand().equals("cancel")) {
			result = 1;
			
			this.dispose();
		}
		
	}


	public void windowClosing(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
		nameField.requestFocus();
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowDeactivated(WindowEvent event) {
	}

}
