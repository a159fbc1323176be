/*
 * Modal dialog that creates a new attribute for a feature or edits an existing one, choosing among
 * list, numeric, text, date and time types. Each constructor stores its context and calls buildUi,
 * which builds the common fields, rebuilds the type-specific panel, fills it from the existing
 * attribute if there is one, then shows the dialog and blocks until it is closed. The dialog is
 * its own listener: actionPerformed handles the buttons and combos by action command. On OK it
 * builds a fresh Attrib of the chosen type and either replaces the old one in feature.items or
 * hands it to the parent editor. The list-editing commands keep menuModel, menuAttribute.items and
 * defaultMenuIndex in step.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Listens to its own buttons, type combo and toolbar, telling them apart only by action command;
 * as a WindowListener it acts only on opening.
 */
public class AttributeDialog extends JDialog implements ActionListener, WindowListener {

	/**
	 * Editor that owns the dictionary; OK calls its addAttrib for a new attribute and its
	 * refreshLists in both cases.
	 */
	public AttribDictionaryEditor parent;
	public Arpenter app;
	/**
	 * Attribute being edited, or null when the dialog creates a new one; buildUi and OK branch on
	 * this.
	 */
	public Attrib attribute;
	
	/**
	 * Stays 1 unless OK completes, which sets it to 0 just before dispose; a caller reads it after
	 * the blocking constructor returns.
	 */
	public int result=1;

	/**
	 * Feature whose items vector holds the attribute; OK searches it to swap in the edited copy.
	 */
	public Feature feature;



	// composants communs
	public JComboBox typeCombo;
	/**
	 * These per-type fields are created only when rebuildDetailPanel builds their type's panel, so
	 * they are null until then.
	 */
	public JTextField defaultTextField, maxLengthField;
	public JCheckBox dateCheck, timeCheck;
	public JComboBox dateOrder, timeFormat;

	public JTextField nameField, commentsField;
	public JComboBox paramCombo;

	/**
	 * Emptied and refilled by rebuildDetailPanel each time the type changes.
	 */
	public JPanel detailPanel;

	// composants pour menu
	public DefaultListModel menuModel;
	/**
	 * Recreated together with menuModel whenever the list panel is rebuilt.
	 */
	public JList menuList;
	/**
	 * Working list for the "list" type; it is null for a new attribute until the first item is
	 * added.
	 */
	public SelectableList menuAttribute;
	/**
	 * Position of the default item, -1 for none; OK stores it as the new list's selectedIndex.
	 */
	public int defaultMenuIndex=-1;

	// composants pour réels
	public JTextField minValueField, maxValueField, defaultValueField, decimalsField;

	/**
	 * Constructeur de nouvel attribut
	 */
	public AttributeDialog(AttribDictionaryEditor _parent, Feature _feature) {
		// The true argument makes the dialog modal over the editor.
		super(
			_parent,
			_parent.app.strings.getString("dialog.attrib_dic_editor.attribute.title"),
			true);
		parent = _parent;
		app = _parent.app;
		feature = _feature;
		// Returns only after the dialog is closed, because buildUi ends by showing a modal dialog.
		buildUi();
	}

	/**
	 * Constructeur d'attribut existant
	 */
	public AttributeDialog(AttribDictionaryEditor _parent, Attrib _attrib, Feature _feature) {
		super(
			_parent,
			_parent.app.strings.getString("dialog.attrib_dic_editor.attribute.title"),
			true);
		parent = _parent;
		app = _parent.app;
		attribute = _attrib;
		feature = _feature;
		buildUi();
	}

	/**
	 * Order matters here: common fields first, then the type preselection, then the detail panel,
	 * and only then the values, which need the per-type fields to exist.
	 */
	public void buildUi() {

		addWindowListener(this);

		// panneau principal, centré dans la fenêtre

		JPanel mainPanel = new JPanel(new GridBagLayout());
		// Padding of 10 pixels outside and inside an etched line.
		Border b = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(b, BorderFactory.createEtchedBorder()), b));
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// type
		AppUtil.addGridBagComponentDefault(
				mainPanel,
				new JLabel(app.strings.getString("dialog.attrib_dic_editor.attribute.type")),
				0.0,
				0,
				0,
				6,
				4,
				-1);
		// The order of these labels fixes the type indexes used in every switch: 0 list, 1
		// numeric, 2 text, 3 date, 4 time.
		String[] typeChoice = {
			app.strings.getString("dialog.attrib_dic_editor.attribute.type.1"),
			app.strings.getString("dialog.attrib_dic_editor.attribute.type.2"),
			app.strings.getString("dialog.attrib_dic_editor.attribute.type.3"),
			app.strings.getString("dialog.attrib_dic_editor.attribute.type.4"),
			app.strings.getString("dialog.attrib_dic_editor.attribute.type.5")};
		typeCombo = new JComboBox(typeChoice);
		// A new attribute starts as text; the listener is not attached yet, so this selection
		// fires nothing.
		typeCombo.setSelectedIndex(2);
		// The listener is attached before the type of an existing attribute is preselected, so those
		// calls can rebuild the panel too; the rebuildDetailPanel call after them makes sure it is
		// built either way.
		typeCombo.addActionListener(this);
		typeCombo.setActionCommand("type_choice");
		AppUtil.addGridBagComponentDefault(mainPanel, typeCombo, 1.0, 0, 0, 6, 0, 0);

		// nom
		nameField = new JTextField("", 20);
		// The windowOpened handler requests focus for this field again once the dialog is shown.
		nameField.requestFocus();
		JLabel nameLabel = new JLabel(app.strings.getString("dialog.attrib_dic_editor.attribute.name"));
		// setLabelFor lets the N mnemonic move focus to the name field.
		nameLabel.setDisplayedMnemonic(KeyEvent.VK_N);
		nameLabel.setLabelFor(nameField);
		AppUtil.addGridBagComponentDefault(mainPanel, nameLabel, 0.0, 0, 0, 6, 4, -1);
		AppUtil.addGridBagComponentDefault(mainPanel, nameField, 1.0, 0, 0, 6, 0, 0);

		// description
		commentsField = new JTextField("", 20);
		JLabel commentsLabel = new JLabel(app.strings.getString("dialog.attrib_dic_editor.attribute.comments"));
		commentsLabel.setDisplayedMnemonic(KeyEvent.VK_C);
		commentsLabel.setLabelFor(commentsField);
		AppUtil.addGridBagComponentDefault(mainPanel, commentsLabel, 0.0, 0, 0, 6, 4, -1);
		AppUtil.addGridBagComponentDefault(mainPanel, commentsField, 1.0, 0, 0, 6, 0, 0);

		// paramètres
		AppUtil.addGridBagComponentDefault(
				mainPanel,
				new JLabel(app.strings.getString("dialog.attrib_dic_editor.attribute.param")),
				0.0,
				0,
				0,
				6,
				4,
				-1);
		// The chosen index is stored as the attribute's mode and read back with
		// setSelectedIndex(attribute.mode), so a stored mode must lie between 0 and 2.
		String[] paramChoice = {
			app.strings.getString("dialog.attrib_dic_editor.feature.param.1"),
			app.strings.getString("dialog.attrib_dic_editor.feature.param.2"),
			app.strings.getString("dialog.attrib_dic_editor.feature.param.3")};
		paramCombo = new JComboBox(paramChoice);
		paramCombo.setSelectedIndex(0);
		AppUtil.addGridBagComponentDefault(mainPanel, paramCombo, 1.0, 0, 0, 6, 0, 0);

		detailPanel = new JPanel(new GridBagLayout());
		AppUtil.addGridBagComponentDefault(mainPanel, detailPanel, 1.0, 0, 0, 4, 0, 0);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 4, 4));
		AppUtil.addGridBagComponentDefault(mainPanel, buttonPanel, 1.0, 0, 0, 0, 0, 0);
		JButton button = new JButton(app.strings.getString("dialog.attrib_dic_editor.feature.ok"));
		button.setActionCommand("ok");
		button.addActionListener(this);
		buttonPanel.add(button);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(button);
		AbstractButton cancelButton = new JButton(app.strings.getString("dialog.attrib_dic_editor.feature.cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		// si réaffichage au lieu d'ajout

		if (attribute != null) {

			// Each class maps to its index in typeChoice; the switch further down casts the
			// attribute by that index.
			if (attribute instanceof SelectableList) {
				typeCombo.setSelectedIndex(0);
			} else if (attribute instanceof NumericSetting) {
				typeCombo.setSelectedIndex(1);
			} else if (attribute instanceof TextSetting) {
				typeCombo.setSelectedIndex(2);
			} else if (attribute instanceof DateSetting) {
				typeCombo.setSelectedIndex(3);
			} else if (attribute instanceof TimeSetting) {
				typeCombo.setSelectedIndex(4);
			}
		}

		// Must run before the values are filled in below, because it creates the per-type fields
		// (menuList, decimalsField, defaultTextField, dateOrder, timeFormat) that the switch writes into.
		rebuildDetailPanel();

		if (attribute != null) {
			nameField.setText(attribute.name);
			commentsField.setText(attribute.comment);
			// Selecting the mode also relies on mode being a valid index of paramCombo.
			paramCombo.setSelectedIndex(attribute.mode);

			// affiche les paramètres spécifiques
			switch (typeCombo.getSelectedIndex()) {
				case 0 : // liste d'items
					// A copy, so that adding, deleting and moving items reach the dictionary only
					// through OK, which builds a new list.
					menuAttribute = new SelectableList();
					// Only the items vector is copied, and the strings in it are shared with the
					// original.
					menuAttribute.items.addAll(((SelectableList)attribute).items);
					menuAttribute.selectedIndex = ((SelectableList)attribute).selectedIndex;
					// The default index is copied too, so toggling, moving or deleting items
					// adjusts only the dialog's copy.
					defaultMenuIndex = menuAttribute.selectedIndex;
					// Draws the copied items with the default marker on the stored selectedIndex.
					refreshMenuList(menuAttribute.selectedIndex);
					break;

				case 1 : // réel
					NumericSetting numeric = (NumericSetting)attribute;
					// Decimals are always shown, while min, max and default are left empty when
					// they hold -1, which stands for no value here.
					decimalsField.setText("" + numeric.decimals);
					if (numeric.minValue != -1) {
						minValueField.setText("" + numeric.minValue);
					}
					if (numeric.maxValue != -1) {
						maxValueField.setText("" + numeric.maxValue);
					}
					if (numeric.defaultValue != -1) {
						defaultValueField.setText("" + numeric.defaultValue);
					}
					break;

				case 2 : // texte
					TextSetting text = (TextSetting)attribute;
					defaultTextField.setText(text.defaultText);
					if (text.maxLength != -1) {
						maxLengthField.setText("" + text.maxLength);
					}
					break;

				case 3 : // date
					DateSetting date = (DateSetting)attribute;
					// The century box mirrors showCentury directly.
					dateCheck.setSelected(date.showCentury);

					// Index 0 is "-" (no order), and an unrecognised string also leaves it there;
					// this mapping is the reverse of the one in actionPerformed.
					if (date.dateOrder.equals("dmy")) {
						dateOrder.setSelectedIndex(1);
					} else
					if (date.dateOrder.equals("mdy")) {
						dateOrder.setSelectedIndex(2);
					} else
					if (date.dateOrder.equals("ymd")) {
						dateOrder.setSelectedIndex(3);
					}
					break;

				case 4 : // heure
					TimeSetting time = (TimeSetting)attribute;
					timeCheck.setSelected(time.showSeconds);

					// Index 0 is "-"; the strings must match those written in actionPerformed.
					if (time.hourFormat.equals("24")) {
						timeFormat.setSelectedIndex(1);
					} else
					if (time.hourFormat.equals("12")) {
						timeFormat.setSelectedIndex(2);
					}
					break;
			}
		}

		// pack sizes the dialog to the detail panel built above; setVisible then blocks until OK
		// or cancel disposes it.
		pack();
		AppUtil.centerWindow(this);
		setVisible(true);
	}

	/**
	 * Rebuilds the visible list from menuAttribute.items and appends the "  (déf.)" marker to item
	 * defaultIndex (-1 for none) while keeping the list's selected row.
	 */
	public void refreshMenuList(int defaultIndex) {
		// Debug trace printed to standard output on each refresh.
		System.out.println("ArpDicAttribDialog.refreshListModel(" + defaultIndex + "), " + menuAttribute.items.size());
		// The selection is saved because clearing the model drops it.
		int selectedIndex=menuList.getSelectedIndex();
		menuModel.clear();
		int i=0;
		for (Enumeration e=menuAttribute.items.elements(); e.hasMoreElements();) {
			String item=(String)e.nextElement();
			// The marker "  (déf.)" is 8 characters long, so a marked item is stripped first,
			// which lets the loop move the marker. For example, with items a, "b  (déf.)", c and
			// defaultIndex 2, the model becomes a, b, "c  (déf.)".
			if (item.endsWith("  (déf.)")) {
				item=item.substring(0, item.length()-8);
			}
			if (defaultIndex==i) {
				item+="  (déf.)";
			}
			menuModel.addElement(item);
			i++;
		}
		menuList.setSelectedIndex(selectedIndex);
	}

	/**
	 * Every command comes from a component built in buildUi or rebuildDetailPanel; an unknown
	 * command is ignored.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("ok")) {
			try {
				// Whitespace-only names are rejected, but the name is stored untrimmed below.
				if (nameField.getText().trim().equals("")) {
					JOptionPane.showMessageDialog(
							this,
							app.strings.getString("dialog.attrib_dic_editor.feature.error1"),
							app.strings.getString("dialog.attrib_dic_editor.error.title"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Set by exactly one switch case, one for each type index from 0 to 4.
				Attrib newAttribute=null;
				switch (typeCombo.getSelectedIndex()) {

					case 0 : // liste de textes
						newAttribute = new SelectableList();
						// The saved list follows menuModel, so the order shown is the order
						// stored; the marker is stripped so item names never carry it.
						for (Enumeration e=menuModel.elements(); e.hasMoreElements();) {
							String item = (String)e.nextElement();
							if (item.endsWith("  (déf.)")) {
								item = item.substring(0, item.length()-"  (déf.)".length());
							}
							((SelectableList)newAttribute).items.addElement(item);
						}

						((SelectableList)newAttribute).selectedIndex = defaultMenuIndex;
						break;

					case 1 : // réel
						newAttribute = new NumericSetting();
						// Empty fields keep the defaults, while non-numeric text throws, is caught
						// below, and leaves the dialog open with its input.
						if (!decimalsField.getText().equals("")) {
							((NumericSetting)newAttribute).decimals = Integer.parseInt(decimalsField.getText());
						}
						if (!minValueField.getText().equals("")) {
							((NumericSetting)newAttribute).minValue = Float.parseFloat(minValueField.getText());
						}
						if (!maxValueField.getText().equals("")) {
							((NumericSetting)newAttribute).maxValue = Float.parseFloat(maxValueField.getText());
						}
						if (!defaultValueField.getText().equals("")) {
							((NumericSetting)newAttribute).defaultValue =
								Float.parseFloat(defaultValueField.getText());
						}
						break;

					case 2 : // texte
						newAttribute = new TextSetting();
						((TextSetting)newAttribute).defaultText = defaultTextField.getText();
						if (!maxLengthField.getText().equals("")) {
							((TextSetting)newAttribute).maxLength = Integer.parseInt(maxLengthField.getText());
						}
						break;

					case 3 : // date
						newAttribute = new DateSetting();
						((DateSetting)newAttribute).showCentury = dateCheck.isSelected();
						((DateSetting)newAttribute).dateOrder = "";
						// Index 0 ("-") leaves the order as an empty string, which the edit path
						// shows again as "-".
						switch (dateOrder.getSelectedIndex()) {
							case 1 :
								((DateSetting)newAttribute).dateOrder = "dmy";
								break;
							case 2 :
								((DateSetting)newAttribute).dateOrder = "mdy";
								break;
							case 3 :
								((DateSetting)newAttribute).dateOrder = "ymd";
								break;
						}
						break;

					case 4 : // heure
						newAttribute = new TimeSetting();
						((TimeSetting)newAttribute).showSeconds = timeCheck.isSelected();
						((TimeSetting)newAttribute).hourFormat = "";
						// As with the date, index 0 leaves an empty hour format.
						switch (timeFormat.getSelectedIndex()) {
							case 1 :
								((TimeSetting)newAttribute).hourFormat = "24";
								break;
							case 2 :
								((TimeSetting)newAttribute).hourFormat = "12";
								break;
						}

				}

				// Name, comment and mode are set after the switch, so they apply to every type.
				newAttribute.name = nameField.getText();
				newAttribute.comment = commentsField.getText();
				newAttribute.mode = paramCombo.getSelectedIndex();

				// remplacement de l'attribut existant, sinon ajout par AttribDictionaryEditor
				if (attribute != null) {
					// The old attribute is replaced by identity, keeping its position in
					// feature.items; if it is not found there, nothing is replaced.
					int i=0;
					for (Enumeration e=feature.items.elements(); e.hasMoreElements();) {
						Attrib _attribute = (Attrib)e.nextElement();
						if (_attribute == attribute) {
							feature.items.setElementAt(newAttribute, i);
							break;
						}
						i++;
					}
				} else {
					// A new attribute is added through the editor rather than written to
					// feature.items here.
					parent.addAttrib(newAttribute, feature);
				}

				// The editor's lists are refreshed before the dialog closes so they show the
				// change.
				parent.refreshLists();

				// dispose ends the modal wait in the constructor.
				result=0;
				dispose();

			} catch (Exception e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(
						this,
						app.strings.getString("dialog.attrib_dic_editor.error.number"),
						app.strings.getString("dialog.attrib_dic_editor.error.title"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		} else
		if (evt.getActionCommand().equals("cancel")) {
			// Cancel discards all edits, since menuAttribute is only a copy.
			result=1;
			dispose();
		} else
		if (evt.getActionCommand().equals("type_choice")) {
			System.out.println("type_choice");
			// Any change of type rebuilds the detail panel from scratch, so values typed in the
			// previous type's fields are dropped.
			rebuildDetailPanel();
		} else
		if (evt.getActionCommand().equals("menu_add")) {
			// Prompts again after each item so several can be entered in one go; Cancel or a blank
			// entry ends the loop. For example, entering "a", then "b", then cancelling appends
			// two items.
			while (true) {
				String item =
					(String)JOptionPane.showInputDialog(
						this,
						app.strings.getString("dialog.attrib_dic_editor.attribute.menus.label"),
						app.strings.getString("dialog.attrib_dic_editor.attribute.menus.title"),
						JOptionPane.PLAIN_MESSAGE,
						null,
						null,
						"");

				if ((item == null) || (item.trim().equals(""))) {
					return;
				} else {
					// ajout d'un menu
					menuModel.addElement(item);

					// A new list gets its working copy only on the first added item.
					if (menuAttribute == null) {
						menuAttribute = new SelectableList();
					}
					menuAttribute.items.addElement(item);
				}
			}
		} else
		if (evt.getActionCommand().equals("menu_delete")) {
			if (menuList.getSelectedIndex() != -1) {
				// The default follows its item: deleting it clears the default, and deleting an
				// earlier item moves the default up one.
				if (defaultMenuIndex == menuList.getSelectedIndex()) {
					defaultMenuIndex = -1;
				} else if (defaultMenuIndex > menuList.getSelectedIndex()) {
					defaultMenuIndex--;
				}
				// The working list is changed before the model because removing from the model can
				// change the list's selection, which this call and the next both read.
				menuAttribute.items.removeElementAt(menuList.getSelectedIndex());
				menuModel.removeElementAt(menuList.getSelectedIndex());
			}


		} else
		if (evt.getActionCommand().equals("menu_up")) {
			int i=menuList.getSelectedIndex();

			// Moving up needs a selection below the first row. For example, with i = 2 the item
			// moves to row 1 and row 1 moves to row 2.
			if (i != -1 && i>0) {
				// The value comes from the model and may carry the default marker; refreshMenuList
				// and OK both strip it, so it never reaches the saved items.
				String selectedValue=(String)menuModel.elementAt(i);
				menuAttribute.items.removeElementAt(i);
				menuAttribute.items.insertElementAt(selectedValue, i-1);
				menuModel.removeElementAt(i);
				menuModel.insertElementAt(selectedValue, i-1);
				// The moved item stays selected, so repeated clicks keep moving it.
				menuList.setSelectedIndex(i-1);
				// The default follows its item across the swap.
				if (defaultMenuIndex == i) {
					defaultMenuIndex = i-1;
				} else if (defaultMenuIndex == i-1) {
					defaultMenuIndex = i;
				}
			}

		} else
		if (evt.getActionCommand().equals("menu_down")) {

			int i=menuList.getSelectedIndex();

			// Moving down needs a selection above the last row.
			if (i != -1 && i<menuModel.getSize()-1) {
				String selectedValue=(String)menuModel.elementAt(i);
				menuAttribute.items.removeElementAt(i);
				menuAttribute.items.insertElementAt(selectedValue, i+1);
				menuModel.removeElementAt(i);
				menuModel.insertElementAt(selectedValue, i+1);
				menuList.setSelectedIndex(i+1);
				// Same swap of the default index as in menu_up, one row lower.
				if (defaultMenuIndex == i) {
					defaultMenuIndex = i+1;
				} else if (defaultMenuIndex == i+1) {
					defaultMenuIndex = i;
				}
			}

		} else
		if (evt.getActionCommand().equals("menu_default")) {
			// Choosing the current default again clears it, so the button toggles; with no
			// selection the default is cleared.
			if (menuList.getSelectedIndex() != -1) {
				if (defaultMenuIndex == menuList.getSelectedIndex()) {
					defaultMenuIndex = -1;
				} else {
					defaultMenuIndex = menuList.getSelectedIndex();
				}
			} else {
				defaultMenuIndex = -1;
			}
			// A new list has no item yet, so there is nothing to mark.
			if (menuAttribute != null) {
				refreshMenuList(defaultMenuIndex);
			}
		}
	}

	/**
	 * Builds only the selected type's widgets, replacing the fields of that type; fields of other
	 * types keep their last components.
	 */
	public void rebuildDetailPanel() {

		JScrollPane scrollPane;
		JLabel label;
		JToolBar bar;
		JButton button;

		// Without this, the widgets of every type chosen so far would pile up in the panel.
		detailPanel.removeAll();

		AppUtil.addGridBagComponentDefault(
				detailPanel,
				new JSeparator(SwingConstants.HORIZONTAL),
				1.0,
				0,
				0,
				4,
				0,
				0);

		switch (typeCombo.getSelectedIndex()) {

			case 0 : // menu

				label = new JLabel(app.strings.getString("dialog.attrib_dic_editor.attribute.menu.label1"));
				AppUtil.addGridBagComponentDefault(detailPanel, label, 1.0, 0, 0, 4, 0, 0);

				// A fresh, empty model; when editing, buildUi fills it afterwards through
				// refreshMenuList.
				menuModel = new DefaultListModel();
				menuList = new JList(menuModel);
				menuList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

				scrollPane = new JScrollPane(menuList);
				// Fixed preferred size of 300 by 90 pixels so an empty list still takes up room.
				scrollPane.setPreferredSize(new Dimension(300, 90));

				AppUtil.addGridBagComponent(detailPanel, scrollPane, 1.0, 1.0, 0, 0, 4, 0, 10, 1, 0);

				bar = new JToolBar();
				bar.setFloatable(false);
				AppUtil.addGridBagComponentDefault(detailPanel, bar, 1.0, 0, 0, 4, 0, 0);

				// ImageIcon with a file name loads from a path relative to the working directory.
				button = new JButton(new ImageIcon("images/add.gif"));
				button.setActionCommand("menu_add");
				button.addActionListener(this);
				bar.add(button);

				bar.addSeparator();

				button = new JButton(new ImageIcon("images/arrow_up.gif"));
				button.setActionCommand("menu_up");
				button.addActionListener(this);
				bar.add(button);

				button = new JButton(new ImageIcon("images/arrow_down.gif"));
				button.setActionCommand("menu_down");
				button.addActionListener(this);
				bar.add(button);

				bar.addSeparator();

				button = new JButton(new ImageIcon("images/apply.gif"));
				button.setToolTipText("Définir comme élément par défaut");
				button.setActionCommand("menu_default");
				button.addActionListener(this);
				bar.add(button);

				bar.addSeparator();

				button = new JButton(new ImageIcon("images/delete.gif"));
				button.setActionCommand("menu_delete");
				button.addActionListener(this);
				bar.add(button);
				break;

			case 1 : // réel

				// valeur par défaut
				defaultValueField = new JTextField("", 20);
				// The numeric fields are read back by name on OK, so their order on screen does
				// not matter.
				addLabeledField(
						detailPanel,
						app.strings.getString("dialog.attrib_dic_editor.attribute.numeric.label1"),
						defaultValueField);

				// nombre de décimales
				decimalsField = new JTextField("", 20);
				addLabeledField(
						detailPanel,
						app.strings.getString("dialog.attrib_dic_editor.attribute.numeric.label2"),
						decimalsField);

				// valeur minimale
				minValueField = new JTextField("", 20);
				addLabeledField(
						detailPanel,
						app.strings.getString("dialog.attrib_dic_editor.attribute.numeric.label3"),
						minValueField);
		
		
				// valeur maximale
				maxValueField = new JTextField("", 20);
				addLabeledField(
						detailPanel,
						app.strings.getString("dialog.attrib_dic_editor.attribute.numeric.label4"),
						maxValueField);
		
		
				break;

			case 2 : // texte

				defaultTextField = new JTextField("", 20);
				addLabeledField(
						detailPanel,
						app.strings.getString("dialog.attrib_dic_editor.attribute.text.label1"),
						defaultTextField);

				// longueur
				maxLengthField = new JTextField("", 20);
				addLabeledField(
					detailPanel,
					app.strings.getString("dialog.attrib_dic_editor.attribute.text.label2"),
					maxLengthField);

				break;

			case 3 : // date

				// siècle
				dateCheck =
					new JCheckBox(app.strings.getString("dialog.attrib_dic_editor.attribute.date.label1"));
				AppUtil.addGridBagComponentDefault(detailPanel, dateCheck, 1.0, 0, 0, 6, 0, 0);

				// format
				String dateOrderChoice[] = {
					"-",
					app.strings.getString("dialog.attrib_dic_editor.attribute.date.dmy"),
					app.strings.getString("dialog.attrib_dic_editor.attribute.date.mdy"),
					app.strings.getString("dialog.attrib_dic_editor.attribute.date.ymd")};
				// Indexes 1 to 3 must stay in the dmy, mdy, ymd order used by both buildUi and
				// actionPerformed.
				dateOrder = new JComboBox(dateOrderChoice);
				AppUtil.addGridBagComponentDefault(detailPanel, dateOrder, 1.0, 0, 0, 6, 0, 0);

				break;

			case 4 : // heure

				timeCheck =
					new JCheckBox(app.strings.getString("dialog.attrib_dic_editor.attribute.time.label1"));
				AppUtil.addGridBagComponentDefault(detailPanel, timeCheck, 1.0, 0, 0, 6, 0, 0);

				String timeFormatChoice[] = {
					"-",
					app.strings.getString("dialog.attrib_dic_editor.attribute.time.24"),
					app.strings.getString("dialog.attrib_dic_editor.attribute.time.12")};
				// Indexes 1 and 2 correspond to "24" and "12" in buildUi and actionPerformed.
				timeFormat = new JComboBox(timeFormatChoice);
				AppUtil.addGridBagComponentDefault(detailPanel, timeFormat, 1.0, 0, 0, 6, 0, 0);

				break;

		}

		// Re-packing resizes the dialog to the new panel after a type change.
		pack();
	}
	/**
	 * Adds a label cell and then the field cell with the same placement arguments as the common
	 * rows.
	 */
	public static void addLabeledField(JPanel mainPanel, String label, JTextField field) {
		AppUtil.addGridBagComponentDefault(
			mainPanel,
			new JLabel(label),
			0.0,
			0,
			0,
			6,
			4,
			-1);
		AppUtil.addGridBagComponentDefault(
				mainPanel,
				field,
				1.0,
				0,
				0,
				6,
				0,
				0);
	}

	public void windowClosing(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {
		// Runs once the dialog is on screen, when focus can be placed.
		nameField.requestFocus();
	}

	public void windowIconified(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowActivated(WindowEvent e) {}

	public void windowDeactivated(WindowEvent e) {}
}
