/*
 * Collects the options for printing, previewing or displaying the map on screen, and writes them
 * back into the application when OK is pressed. The constructor picks the OK label and the
 * checkbox prefix from mode (1 is preview, 2 is screen, anything else prints). buildUi then lays
 * out the project fields, the display checkboxes and, outside mode 2, the page options, and shows
 * the modal dialog, so the constructor returns only after the dialog closes. actionPerformed
 * copies the choices into app.mapView, app.project and the static MapPrintPreview settings, and
 * when a scale is imposed it resizes the map viewport around its centre. Callers read result and
 * mapSelected afterwards.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class PrintDialog extends JDialog implements ActionListener
{
	public Arpenter app;
	// 0 : validé, 1 : annulé
	public int result = 1;
	public String okLabelText = "";
	public String prefix = "";

	/**
	 * Mode 2 never creates scaleBarCheck, compassCheck, logoCheck, attribRadio, mapRadio,
	 * paperCombo or marginField, so they stay null and every use of them sits behind a mode != 2
	 * test.
	 */
	public int mode = 0;

	// Contrôles
	public JLabel scaleLabel;
	public JTextField scaleField; // 1/x
	public JTextField titleField;
	public JTextField dateField;
	public JTextField outlineField;
	public JTextArea commentsArea;
	public JComboBox datumCombo;

	public JCheckBox scaleCheck;
	public JCheckBox idCheck;
	public JCheckBox areaCheck;
	public JCheckBox areaHaCheck;
	public JCheckBox attribCheck;
	public JCheckBox coordCheck;

	public JCheckBox scaleBarCheck;
	public JCheckBox compassCheck;
	public JCheckBox logoCheck;

	public JComboBox paperCombo;
	public JTextField marginField;
	public JComboBox scaleCombo;

	public JRadioButton attribRadio;
	public JRadioButton mapRadio;

	/**
	 * Set only when OK is pressed outside mode 2, from the map radio button; in every other case
	 * it stays false.
	 */
	public boolean mapSelected = false;

	public PrintDialog(Arpenter parent, String name, int mode)
	{
		// parent.frame owns the modal dialog; buildUi ends with setVisible, so control returns
		// here only after OK or Cancel has disposed the dialog.
		super(parent.frame, name, true);
		app = parent;
		this.mode = mode;

		// The print label and prefix are the defaults; mode 1 replaces only the label, while mode
		// 2 replaces both.
		okLabelText = app.strings.getString("dialog.print.label.print");
		prefix = app.strings.getString("dialog.print.prefix.print");

		if (mode == 1)
		{
			okLabelText = app.strings.getString("dialog.print.label.preview");
		}
		else if (mode == 2)
		{
			prefix = app.strings.getString("dialog.print.prefix.screen");
			okLabelText = app.strings.getString("dialog.print.label.screen");
		}

		app.selectedShape = null;
		buildUi();
	}

	public void buildUi()
	{
		// Borders
		Border emptyBorder = BorderFactory.createEmptyBorder(9, 9, 9, 9);
		Border etchedBorder = BorderFactory.createEtchedBorder();
		Border panelBorder = BorderFactory.createCompoundBorder(etchedBorder, emptyBorder);

		getContentPane().setLayout(new BorderLayout());
		JPanel basePanel = new JPanel(new BorderLayout(6, 6));
		basePanel.setBorder(emptyBorder);
		getContentPane().add(basePanel, BorderLayout.CENTER);

		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		// C E N T E R   P A N E L
		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

		JLabel label;
		JPanel centerPane = new JPanel(new GridBagLayout()); // contents
		centerPane.setBorder(panelBorder);

		basePanel.add(centerPane, BorderLayout.CENTER);

		// Print scale
		scaleCheck = new JCheckBox(app.strings.getString("dialog.print.select.scale"));
		scaleCheck.setSelected(false);
		scaleCheck.setActionCommand("scale choice");
		scaleCheck.addActionListener(this);
		AppUtil.addGridBagComponentDefault(centerPane, scaleCheck, 1.0, 0, 0, 4, 0, 0);

		scaleLabel = new JLabel("1 : ");
		AppUtil.addGridBagComponentDefault(centerPane, scaleLabel, 0.0, 0, 0, 4, 4, -1);
		scaleField = new JTextField("5000", 10);
		AppUtil.addGridBagComponentDefault(centerPane, scaleField, 1.0, 0, 0, 4, 0, 0);

		// These entries pair by index with scaleValues in actionPerformed, so adding a scale means
		// adding it to both arrays in the same position.
		String scaleEntries[] = { "-", "1/500", "1/1000", "1/2500", "1/5000", "1/10000", "1/25000", "1/50000", "1/100000" };
		scaleCombo = new JComboBox(scaleEntries);
		scaleCombo.setSelectedIndex(0);
		scaleCombo.addActionListener(this);
		scaleCombo.setActionCommand("scale_choice_list");
		scaleCombo.setMaximumRowCount(9);
		AppUtil.addGridBagComponentDefault(centerPane, scaleCombo, 1.0, 0, 0, 4, 0, 0);

		// The scale controls start disabled to match the unchecked box; the "scale choice" command
		// later enables or disables all three together.
		scaleLabel.setEnabled(scaleCheck.isSelected());
		scaleField.setEnabled(scaleCheck.isSelected());
		scaleCombo.setEnabled(scaleCheck.isSelected());

		Envelope screenEnvelope = app.mapView.view.getViewport();
		// pixels par centimètre
		double toRealWorldFactor = (app.mapView.getWidth() / 28.346456692913385);

		// Dividing the view's pixel width by the constant gives its width in centimetres; viewport
		// width per centimetre, times 100, gives the x of a 1:x scale. Example: a viewport 2000
		// wide across a 40 cm view gives 50, and so 5000.
		int estimatedScale = (int) (100 * (screenEnvelope.width / (toRealWorldFactor)));
		// Rounds the estimate to a preset scale: 5000 lies in (3750, 7500] and stays 5000, 20000
		// becomes 25000, 1800 becomes 2000 (which has no combo entry), and anything above 30000 is
		// kept as computed.
		if (estimatedScale <= 750)
		{
			estimatedScale = 500;
		}
		else if (estimatedScale > 750 && estimatedScale <= 1500)
		{
			estimatedScale = 1000;
		}
		else if (estimatedScale > 1500 && estimatedScale <= 2250)
		{
			estimatedScale = 2000;
		}
		else if (estimatedScale > 2250 && estimatedScale <= 3750)
		{
			estimatedScale = 2500;
		}
		else if (estimatedScale > 3750 && estimatedScale <= 7500)
		{
			estimatedScale = 5000;
		}
		else if (estimatedScale > 7500 && estimatedScale <= 17500)
		{
			estimatedScale = 10000;
		}
		else if (estimatedScale > 17500 && estimatedScale <= 30000)
		{
			estimatedScale = 25000;
		}
		// The estimate replaces the "5000" the field was created with, so the field always opens
		// showing the rounded estimate.
		scaleField.setText("" + estimatedScale);

		// project title
		label = new JLabel(app.strings.getString("dialog.print.project.title"));
		AppUtil.addGridBagComponentDefault(centerPane, label, 1.0, 0, 0, 3, 0, 0);
		// Concatenating with "" yields text even when the title is null, which then shows as
		// "null".
		titleField = new JTextField("" + app.project.title, 10);
		AppUtil.addGridBagComponentDefault(centerPane, titleField, 1.0, 0, 0, 4, 0, 0);

		// projection list
		label = new JLabel(app.strings.getString("dialog.print.datum"));
		AppUtil.addGridBagComponentDefault(centerPane, label, 1.0, 0, 0, 3, 0, 0);
		// Combo indices must stay aligned with ProjectIO.projectionEntries, which OK reads by the same
		// index.
		datumCombo = new JComboBox(ProjectIO.projectionNames);
		SettingsDialog.selectProjection(datumCombo, app.project.projection);
		AppUtil.addGridBagComponentDefault(centerPane, datumCombo, 1.0, 0, 0, 4, 0, 0);

		// date
		label = new JLabel(app.strings.getString("dialog.print.date"));
		AppUtil.addGridBagComponentDefault(centerPane, label, 1.0, 0, 0, 3, 0, 0);
		// Uses the French locale with a long date and a short time; the text, including any edit
		// by the user, is stored in project.date on OK.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, new Locale("fr", ""));
		dateField = new JTextField("" + dateFormat.format(new Date()), 12);
		AppUtil.addGridBagComponentDefault(centerPane, dateField, 1.0, 0, 0, 4, 0, 0);

		// comments
		label = new JLabel(app.strings.getString("dialog.print.comments"));
		AppUtil.addGridBagComponentDefault(centerPane, label, 1.0, 0, 0, 3, 0, 0);
		commentsArea = new JTextArea(app.project.description, 3, 20);
		AppUtil.addGridBagComponentDefault(centerPane, new JScrollPane(commentsArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), 1.0, 0, 0, 4, 0, 0);

		// Line width
		outlineField = new JTextField("" + app.project.outlineWidth, 20);
		JLabel outlineLabel = new JLabel(app.strings.getString("dialog.project.outline"));
		// Alt+E moves focus to the outline field through the label's mnemonic.
		outlineLabel.setDisplayedMnemonic(KeyEvent.VK_E);
		outlineLabel.setLabelFor(outlineField);

		AppUtil.addGridBagComponentDefault(centerPane, outlineLabel, 1.0, 0, 0, 4, 0, 0);
		AppUtil.addGridBagComponentDefault(centerPane, outlineField, 1.0, 0, 0, 6, 0, 0);

		// Shapefile
		JButton shpButton = new JButton(app.strings.getString("menu.map.show"));
		shpButton.setActionCommand("showShp");
		shpButton.addActionListener(this);
		// The "showShp" command opens a ShapesDialog for the application without closing this
		// dialog.
		AppUtil.addGridBagComponentDefault(centerPane, shpButton, 1.0, 0, 0, 4, 0, 0);

		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		// R I G H T   P A N E L
		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		JPanel rightPane = new JPanel(new GridBagLayout());
		rightPane.setBorder(panelBorder);
		basePanel.add(rightPane, BorderLayout.EAST);

		// checkboxes
		idCheck = new JCheckBox(app.strings.getFormatted("dialog.print.id", prefix));
		// Each checkbox starts from the current map view flag and is written back to that same
		// flag on OK.
		idCheck.setSelected(app.mapView.showNumbers);
		AppUtil.addGridBagComponentDefault(rightPane, idCheck, 1.0, 0, 0, 2, 0, 0);

		areaCheck = new JCheckBox(app.strings.getFormatted("dialog.print.area", prefix));
		areaCheck.setSelected(app.mapView.showArea);
		AppUtil.addGridBagComponentDefault(rightPane, areaCheck, 1.0, 0, 0, 2, 0, 0);

		areaHaCheck = new JCheckBox(app.strings.getString("dialog.print.area.ha"));
		areaHaCheck.setSelected(app.mapView.showHectares);
		AppUtil.addGridBagComponentDefault(rightPane, areaHaCheck, 1.0, 0, 0, 2, 0, 0);

		attribCheck = new JCheckBox(app.strings.getFormatted("dialog.print.attrib", prefix));
		attribCheck.setSelected(app.mapView.showAttributes);
		AppUtil.addGridBagComponentDefault(rightPane, attribCheck, 1.0, 0, 0, 2, 0, 0);

		coordCheck = new JCheckBox(app.strings.getFormatted("dialog.print.coord", prefix));
		coordCheck.setSelected(app.mapView.showGrid);
		AppUtil.addGridBagComponentDefault(rightPane, coordCheck, 1.0, 0, 0, 2, 0, 0);

		// The three page decorations are only offered for printing and preview; their initial
		// states come from the static MapPrintPreview settings.
		if (mode != 2)
		{
			AppUtil.addGridBagComponentDefault(rightPane, new JSeparator(JSeparator.HORIZONTAL), 1.0, 0, 0, 4, 0, 0);

			scaleBarCheck = new JCheckBox(app.strings.getString("dialog.print.scale"));
			scaleBarCheck.setSelected(MapPrintPreview.showScaleBar);
			AppUtil.addGridBagComponentDefault(rightPane, scaleBarCheck, 1.0, 0, 0, 2, 0, 0);

			compassCheck = new JCheckBox(app.strings.getString("dialog.print.compass"));
			compassCheck.setSelected(MapPrintPreview.showCompass);
			AppUtil.addGridBagComponentDefault(rightPane, compassCheck, 1.0, 0, 0, 2, 0, 0);

			logoCheck = new JCheckBox(app.strings.getString("dialog.print.logo"));
			logoCheck.setSelected(MapPrintPreview.showLogo);
			AppUtil.addGridBagComponentDefault(rightPane, logoCheck, 1.0, 0, 0, 2, 0, 0);
		}

		if (mode != 2)
		{
			// radio buttons
			AppUtil.addGridBagComponentDefault(rightPane, new JSeparator(JSeparator.HORIZONTAL), 1.0, 0, 0, 4, 0, 0);

			attribRadio = new JRadioButton(app.strings.getString("dialog.print.map.attrib"));
			AppUtil.addGridBagComponentDefault(rightPane, attribRadio, 1.0, 0, 0, 2, 0, 0);

			mapRadio = new JRadioButton(app.strings.getString("dialog.print.map"));
			AppUtil.addGridBagComponentDefault(rightPane, mapRadio, 1.0, 0, 0, 3, 0, 0);

			ButtonGroup mapRadioGroup = new ButtonGroup();
			mapRadioGroup.add(attribRadio);
			mapRadioGroup.add(mapRadio);
			// The attributes option is selected by default, so mapSelected ends up false unless
			// the user picks the map option.
			mapRadioGroup.setSelected(attribRadio.getModel(), true);
		}

		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		// S I Z E
		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		if (mode != 2)
		{
			AppUtil.addGridBagComponentDefault(rightPane, new JSeparator(JSeparator.HORIZONTAL), 1.0, 0, 0, 4, 0, 0);

			JPanel sizePanel = new JPanel();
			sizePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(app.strings.getString("dialog.print.paper.title")), BorderFactory.createEmptyBorder(4, 10, 4, 10)));
			sizePanel.setLayout(new GridBagLayout());

			AppUtil.addGridBagComponentDefault(rightPane, sizePanel, 1.0, 0, 0, 4, 0, 0);

			AppUtil.addGridBagComponentDefault(sizePanel, new JLabel(app.strings.getString("dialog.print.paper.size")), 0.0, 0, 0, 4, 4, -1);

			String list[] = { "A4", "A4 paysage", "A3", "A3 paysage", "Letter", "Letter landscape" };
			paperCombo = new JComboBox(list);
			// The list order pairs by index with the paper chain in actionPerformed; layoutMode
			// must lie between 0 and 5, or setSelectedIndex throws.
			paperCombo.setSelectedIndex(MapPrintPreview.layoutMode);
			AppUtil.addGridBagComponentDefault(sizePanel, paperCombo, 1.0, 0, 0, 4, 0, 0);

			AppUtil.addGridBagComponentDefault(sizePanel, new JLabel(app.strings.getString("dialog.print.paper.margin")), 0.0, 0, 0, 4, 4, -1);
			marginField = new JTextField("" + MapPrintPreview.marginCm, 10);
			AppUtil.addGridBagComponentDefault(sizePanel, marginField, 1.0, 0, 0, 4, 0, 0);
		}

		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		// S O U T H   P A N E L (boutons)
		// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		JPanel southPane = new JPanel(new GridLayout(1, 2, 4, 4));
		basePanel.add(southPane, BorderLayout.SOUTH);

		JButton button = new JButton(okLabelText);
		button.setActionCommand("ok");
		button.addActionListener(this);
		southPane.add(button);
		// Making OK the default button lets Enter confirm the dialog.
		getRootPane().setDefaultButton(button);

		button = new JButton(app.strings.getString("dialog.print.button.cancel"));
		button.setActionCommand("cancel");
		button.addActionListener(this);
		southPane.add(button);

		pack();
		AppUtil.centerWindow(this);
		setVisible(true);
	}

	/**
	 * The button must belong to a ButtonGroup and use the default Swing model; mapRadio meets both
	 * because buildUi adds it to a group.
	 */
	public static boolean isButtonSelected(JRadioButton button) {
		DefaultButtonModel model = (DefaultButtonModel) button.getModel();
		ButtonGroup group = model.getGroup();
		return group.isSelected(model);
	}

	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!-----
	// A C T I O N   H A N D L E R
	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!-----
	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched by string, so each one must equal the text given to
		// setActionCommand in buildUi.
		if (e.getActionCommand().equals("scale choice"))
		{
			scaleLabel.setEnabled(scaleCheck.isSelected());
			scaleField.setEnabled(scaleCheck.isSelected());
			scaleCombo.setEnabled(scaleCheck.isSelected());
		}
		else if (e.getActionCommand().equals("scale_choice_list"))
		{
			// Index 0, the "-" entry, gives an empty field, and an empty field skips the scale
			// adjustment on OK even when the box is checked.
			String scaleValues[] = { "", "500", "1000", "2500", "5000", "10000", "25000", "50000", "100000" };
			scaleField.setText(scaleValues[scaleCombo.getSelectedIndex()]);
		}
		else if (e.getActionCommand().equals("ok"))
		{
			// mise à jour de la vue
			app.mapView.showNumbers = idCheck.isSelected();
			app.mapView.showArea = areaCheck.isSelected();
			app.mapView.showHectares = areaHaCheck.isSelected();
			app.mapView.showAttributes = attribCheck.isSelected();
			app.mapView.showGrid = coordCheck.isSelected();
			// Repainting at once makes the map view show the new label and grid flags before the
			// dialog closes.
			app.mapView.repaint();

			// contrôles dans l'éditeur
			app.project.title = titleField.getText();
			app.project.date = dateField.getText();
			app.project.description = commentsArea.getText();
			app.project.projection = ProjectIO.projectionEntries[datumCombo.getSelectedIndex()];

			// valeur limite pour l'épaisseur
			// Text that is not a number keeps the current width.
			float newWidth = app.project.outlineWidth;
			try
			{
				// A decimal comma is read as a point, so "1,5" gives 1.5; text that is not a
				// number leaves the current width, as the existing comment says.
				newWidth = Float.parseFloat(AppUtil.replaceString(outlineField.getText(), ",", "."));
			}
			catch (NumberFormatException ex)
			{
			}
			// Clamps the width to the range 0.5 to 10: "0,2" becomes 0.5, "25" becomes 10, and an
			// old width outside the range is also pulled back in.
			if (newWidth < 0.5f)
			{
				newWidth = 0.5f;
			}
			if (newWidth > 10.0f)
			{
				newWidth = 10.0f;
			}

			app.project.outlineWidth = newWidth;

			// options d'impression
			if (mode != 2)
			{
				MapPrintPreview.showScaleBar = scaleBarCheck.isSelected();
				MapPrintPreview.showCompass = compassCheck.isSelected();
				MapPrintPreview.showLogo = logoCheck.isSelected();

				int selectedLayout = paperCombo.getSelectedIndex();
				// Storing the index lets the next dialog reopen with the same paper choice.
				MapPrintPreview.layoutMode = selectedLayout;

				// Each pair of entries shares one sheet size; width and height always hold the
				// portrait values, and only the orientation field tells landscape apart.
				if (selectedLayout == 0)
				{
					MapPrintPreview.paperWidthCm = 21.0;
					MapPrintPreview.paperHeightCm = 29.7;
					MapPrintPreview.orientation = PageFormat.PORTRAIT;
				}
				else if (selectedLayout == 1)
				{
					MapPrintPreview.paperWidthCm = 21.0;
					MapPrintPreview.paperHeightCm = 29.7;
					MapPrintPreview.orientation = PageFormat.LANDSCAPE;
				}
				else if (selectedLayout == 2)
				{
					MapPrintPreview.paperWidthCm = 29.7;
					MapPrintPreview.paperHeightCm = 42.0;
					MapPrintPreview.orientation = PageFormat.PORTRAIT;
				}
				else if (selectedLayout == 3)
				{
					MapPrintPreview.paperWidthCm = 29.7;
					MapPrintPreview.paperHeightCm = 42.0;
					MapPrintPreview.orientation = PageFormat.LANDSCAPE;
				}
				else if (selectedLayout == 4)
				{
					MapPrintPreview.paperWidthCm = 21.59;
					MapPrintPreview.paperHeightCm = 27.94;
					MapPrintPreview.orientation = PageFormat.PORTRAIT;
				}
				else if (selectedLayout == 5)
				{
					MapPrintPreview.paperWidthCm = 21.59;
					MapPrintPreview.paperHeightCm = 27.94;
					MapPrintPreview.orientation = PageFormat.LANDSCAPE;
				}

				// A decimal comma is read as a point, as for the other fields: "1,5" gives 1.5.
				MapPrintPreview.marginCm = Double.parseDouble(AppUtil.replaceString(marginField.getText(), ",", "."));

				// The radio state is read before dispose, while the group still holds the user's
				// choice.
				mapSelected = isButtonSelected(mapRadio);
			}

			// The "-" entry empties the field: no scale is imposed then.
			if (scaleCheck.isSelected() && scaleField.getText().length() > 0)
			{
				// Dividing by 100 turns 1:x into ground width per view centimetre, the inverse of
				// the estimate made in buildUi.
				double scale = Double.parseDouble(AppUtil.replaceString(scaleField.getText(), ",", "."));
				// Turns the scale into ground width per view centimetre. Example: 1:5000 → 50, and
				// a 40 cm view → groundWidth 2000.
				scale /= 100;
				double groundWidth = app.mapView.getWidth() / 28.346456692913385 * scale;

				MapView mapView = app.mapView.view;
				Envelope viewPort = mapView.getViewport();
				// The factor is the wanted ground width divided by the current viewport width;
				// below 1 the map zooms in. Example: wanted 2000 over a viewport 4000 wide gives
				// 0.5.
				double factor = (groundWidth) / viewPort.width;

				// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
				// C O R R E C T I F   D E   C A L C U L   D '  E C H E L L E
				// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
				double correction = 1.0;
				if (mode != 2)
				{
					// Outside mode 2 the scale must hold on paper, so the page's imageable width
					// divided by the view's pixel width also multiplies the size. Example: 500
					// over 1000 gives 0.5, and with a factor of 0.5 a 4000-wide viewport becomes
					// 1000.
					double paperWidth = MapPrintPreview.createPageFormat().getImageableWidth();
					double mapWidth = app.mapView.getWidth();

					correction = paperWidth / mapWidth;
				}

				// Shifting by half the size change keeps the centre fixed. Example: width 1000
				// scaled ×2 → widthChange −1000, x moves −500.
				double widthChange = (viewPort.width - viewPort.width * factor * correction);
				double heightChange = (viewPort.height - viewPort.height * factor * correction);

				// Width and height are scaled by the same amount, so the viewport keeps its aspect
				// ratio.
				viewPort.setBounds(viewPort.x + widthChange / 2, viewPort.y + heightChange / 2, viewPort.width * factor * correction, viewPort.height * factor * correction);

				// The changed envelope is handed back to the view, which applies it.
				mapView.setViewport(viewPort);
			}

			// A result of 0 tells the caller that OK was pressed; dispose ends the modal wait in
			// the constructor.
			result = 0;
			dispose();
		}
		else if (e.getActionCommand().equals("cancel"))
		{
			result = 1;
			dispose();
		}
		else if (e.getActionCommand().equals("showShp"))
		{
			// This dialog stays open under the new one, and its fields keep their values.
			new ShapesDialog(app);
		}
	}
}
