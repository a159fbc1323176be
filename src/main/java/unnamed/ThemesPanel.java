/*
 * Builds a toolbar and a list of themes that lets the user delete, reorder, show or hide, recolor
 * and unfill the entries of app.themes. refreshList writes one row per entry, in order, so a list
 * index is also a position in app.themes. valueChanged copies the first selected entry's state
 * onto the toolbar buttons. actionPerformed dispatches on each button's action command and writes
 * changes back to every selected entry (or, for moves and conversion, only the first), then
 * updates the map view. The two toggle buttons are inverted: selected means hidden, and selected
 * means unfilled.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel for displaying a list of themes and
 * managing changes to themes.
 */
public class ThemesPanel extends JPanel implements ActionListener, ListSelectionListener {
    /**
     * Shared application object; supplies the theme collection, map view, frame and localized
     * strings.
     */
    public Arpenter app;
    /**
     * Rows are built by refreshList, and its row indices are used directly as app.themes
     * positions.
     */
    public JList themeList;
    /**
     * Shows and edits the outline style's fillColor field of the selected themes.
     */
    public ColorButton outlineColorButton;
    /**
     * Shows and edits the outline style's lineColor field of the selected themes.
     */
    public ColorButton fillColorButton;
    /**
     * Selected means the chosen themes are hidden.
     */
    public JToggleButton visibleButton;
    /**
     * Selected means the outline style is disabled, that is, no fill.
     */
    public JToggleButton filledButton;

    public ThemesPanel(Arpenter app) {
        super(new GridBagLayout());
        this.app = app;
        AppUtil.addGridBagComponentDefault(this, new JLabel(app.strings.getString("themesmgr.title")), 1.0, 0, 0, 4, 0, 0);
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        AppUtil.addGridBagComponentDefault(this, toolbar, 1.0, 0, 0, 4, 0, 0);
        JButton deletebutton = new JButton(new ImageIcon("images/delete.gif"));
        deletebutton.setToolTipText(app.strings.getString("themesmgr.del.tip"));
        deletebutton.setActionCommand("del theme");
        deletebutton.addActionListener(this);
        toolbar.add(deletebutton);
        visibleButton = new JToggleButton(new ImageIcon("images/tool_visible.gif"));
        visibleButton.setPressedIcon(new ImageIcon("images/tool_visibleDown.gif"));
        visibleButton.setSelectedIcon(new ImageIcon("images/tool_visibleDown.gif"));
        visibleButton.setToolTipText(app.strings.getString("themesmgr.visible.tip"));
        visibleButton.setActionCommand("theme visible");
        visibleButton.addActionListener(this);
        toolbar.add(visibleButton);
        JButton upbutton = new JButton(new ImageIcon("images/arrow_up.gif"));
        upbutton.setToolTipText(app.strings.getString("themesmgr.up.tip"));
        upbutton.setActionCommand("theme up");
        upbutton.addActionListener(this);
        toolbar.add(upbutton);
        JButton downbutton = new JButton(new ImageIcon("images/arrow_down.gif"));
        downbutton.setToolTipText(app.strings.getString("themesmgr.down.tip"));
        downbutton.setActionCommand("theme down");
        downbutton.addActionListener(this);
        toolbar.add(downbutton);
        outlineColorButton = new ColorButton(false);
        outlineColorButton.setOpaque(true);
        outlineColorButton.setBackground(Color.white);
        outlineColorButton.setToolTipText(app.strings.getString("themesmgr.color.outline.tip"));
        outlineColorButton.setActionCommand("theme outline color");
        outlineColorButton.addActionListener(this);
        toolbar.add(outlineColorButton);
        fillColorButton = new ColorButton(true);
        fillColorButton.setOpaque(true);
        fillColorButton.setBackground(Color.white);
        fillColorButton.setToolTipText(app.strings.getString("themesmgr.color.fill.tip"));
        fillColorButton.setActionCommand("theme fill color");
        fillColorButton.addActionListener(this);
        toolbar.add(fillColorButton);
        filledButton = new JToggleButton(new ImageIcon("images/tool_no_fill.gif"));
        filledButton.setPressedIcon(new ImageIcon("images/tool_no_fill.gif"));
        filledButton.setSelectedIcon(new ImageIcon("images/tool_no_fill.gif"));
        filledButton.setToolTipText(app.strings.getString("themesmgr.fill.tip"));
        filledButton.setActionCommand("theme filled");
        filledButton.addActionListener(this);
        toolbar.add(filledButton);
        
        //converting a theme into a new set of zone objects
        JButton convertLinesToZonesButton = new JButton(new ImageIcon("images/area_convert_16x16.png"));
        // This tooltip is a fixed string rather than one looked up in app.strings.
        convertLinesToZonesButton.setToolTipText("Changer les objets Lignes du Th\u00e8me en Surfaces");
        convertLinesToZonesButton.setActionCommand("convert to zones");
        convertLinesToZonesButton.addActionListener(this);
        toolbar.add(convertLinesToZonesButton);
        
        DefaultListModel listModel = new DefaultListModel();
        themeList = new JList(listModel);
        themeList.setCellRenderer(new DefaultListCellRenderer() {
            public ImageIcon areaIcon = new ImageIcon("images/area_16x16.gif");
            public ImageIcon lineIcon = new ImageIcon("images/line_16x16.gif");
            public ImageIcon pointIcon = new ImageIcon("images/point_16x16.gif");
            public ImageIcon rasterIcon = new ImageIcon("images/raster.gif");

            // Chooses the type icon by matching the end of the row text against the localized type
            // suffixes that refreshList appends; a row that matches none keeps the icon the
            // superclass gave it.
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (label.getText().endsWith(ThemesPanel.this.app.strings.getString("tree.theme.type.area"))) {
                    label.setIcon(areaIcon);
                } else if (label.getText().endsWith(ThemesPanel.this.app.strings.getString("tree.theme.type.line"))) {
                    label.setIcon(lineIcon);
                } else if (label.getText().endsWith(ThemesPanel.this.app.strings.getString("tree.theme.type.point"))) {
                    label.setIcon(pointIcon);
                } else if (label.getText().endsWith(ThemesPanel.this.app.strings.getString("tree.theme.type.raster"))) {
                    label.setIcon(rasterIcon);
                }
                return label;
            }
        });
        themeList.addListSelectionListener(this);
        // The list starts with one placeholder row until refreshList clears and refills it.
        listModel.add(listModel.getSize(), "Les themes...");
        AppUtil.addGridBagComponent(this, new JScrollPane(themeList), 1.0, 1.0, 0, 0, 4, 0, 17, 1, 0);
    }

    /**
     * Refreshes the list of themes.
     */
    public void refreshList() {
        DefaultListModel listModel = (DefaultListModel) themeList.getModel();
        listModel.clear();
        // Row text is label + position + type suffix; for example, the third theme classified as 2
        // gets the "tree.theme.label" text, then "3", then the area suffix. An unknown type adds
        // an empty suffix.
        for (int i = 0; i < app.themes.getCount(); i++) {
            int type = ThemeKind.classify(((LayerEntry) app.themes.get(i)).theme);
            String typeStr = "";
            if (type == 0) {
                typeStr = app.strings.getString("tree.theme.type.point");
            } else if (type == 1) {
                typeStr = app.strings.getString("tree.theme.type.line");
            } else if (type == 2) {
                typeStr = app.strings.getString("tree.theme.type.area");
            } else if (type == 3) {
                typeStr = app.strings.getString("tree.theme.type.raster");
            }
            listModel.add(listModel.getSize(), app.strings.getString("tree.theme.label") + (i + 1) + typeStr);
        }
    }

    /**
     * Called when the user makes new selection in the theme list.
     */
    public void valueChanged(ListSelectionEvent event) {
        // Skips intermediate selection events and empty selections; the count check keeps the
        // placeholder row from being looked up in an empty theme collection.
        if (!event.getValueIsAdjusting() && !themeList.isSelectionEmpty() && app.themes.getCount() > 0) {
            // Only the lowest selected index drives the toolbar state.
            int ind = themeList.getSelectedIndex();
            LayerEntry entry = (LayerEntry) app.themes.get(ind);
            Theme theme = entry.theme;
            if (theme == null) {
                // An entry without a theme has no style, so only the visibility toggle is synced,
                // from the entry's own flag.
                visibleButton.setSelected(!entry.visible);
                return;
            }
            LineStyle style = theme.outline;
            // These assignments cross over on purpose: the outline button mirrors fillColor and
            // the fill button mirrors lineColor, matching what the color actions write.
            outlineColorButton.setColor(style.fillColor);
            fillColorButton.setColor(style.lineColor);
            visibleButton.setSelected(!app.mapView.isThemeVisible(theme));
            filledButton.setSelected(!style.enabled);
        }
    }

    /**
     * Called when a toolbar button is pressed.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("del theme")) {
            if (themeList.isSelectionEmpty()) {
                JOptionPane.showMessageDialog(
                        app.frame,
                        app.strings.getString("themesmgr.msg.select.error"),
                        "ArpentGIS-PC",
                        JOptionPane.WARNING_MESSAGE);
            } else {
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
                        app.frame,
                        app.strings.getString("themesmgr.msg.del"),
                        "ArpentGIS-PC",
                        JOptionPane.YES_NO_OPTION)) {
                    // The indices are sorted, then passed to AppUtil.sortForRemoval, and then
                    // removed one at a time by position. The order of removal matters if removing
                    // an entry moves the positions of the entries after it.
                    int[] inds = themeList.getSelectedIndices();
                    Arrays.sort(inds);
                    AppUtil.sortForRemoval(inds);

                    for (int i = 0; i < inds.length; i++) {
                        System.out.println("inds[i]: " + inds[i]);
                        app.themes.removeAt(inds[i]);

                    }
                    // The view is refreshed once, after all removals.
                    app.refreshView();
                }
            }
        } else if (event.getActionCommand().equals("theme visible")) {
            if (themeList.isSelectionEmpty()) {
                JOptionPane.showMessageDialog(
                        app.frame,
                        app.strings.getString("themesmgr.msg.select.error"),
                        "ArpentGIS-PC",
                        JOptionPane.WARNING_MESSAGE);
                // Clicking a toggle has already flipped it, so it is reset when there is nothing
                // to apply it to.
                visibleButton.setSelected(false);
            } else {
                int[] inds = themeList.getSelectedIndices();
                for (int i = 0; i < inds.length; i++) {
                    LayerEntry entry = (LayerEntry) app.themes.get(inds[i]);
                    // The toggle is inverted: pressed means hidden, so the entry flag and the map
                    // view get the opposite of isSelected().
                    entry.visible = !visibleButton.isSelected();
                    Theme theme = entry.theme;
                    if (theme != null) {
                        app.mapView.setThemeVisible(theme, !visibleButton.isSelected());
                    }
                    // The map is repainted once for each selected entry, inside the loop.
                    app.mapView.repaint();
                }
            }
        } else if (event.getActionCommand().equals("theme filled")) {
            if (themeList.isSelectionEmpty()) {
                JOptionPane.showMessageDialog(
                        app.frame,
                        app.strings.getString("themesmgr.msg.select.error"),
                        "ArpentGIS-PC",
                        JOptionPane.WARNING_MESSAGE);
                // Undoes the flip caused by the click, as for the visibility toggle.
                filledButton.setSelected(false);
            } else {
                int[] inds = themeList.getSelectedIndices();
                for (int i = 0; i < inds.length; i++) {
                    LayerEntry entry = (LayerEntry) app.themes.get(inds[i]);
                    // Pressed means no fill, so the outline style is disabled while the button is
                    // selected. An entry without a theme has no style and is skipped.
                    if (entry.theme != null) {
                        entry.theme.outline.enabled = !filledButton.isSelected();
                    }
                }
                // The themes are pushed back to the map once, after all the styles have changed.
                app.mapView.updateThemes(app.mapView.getThemes());
            }
        } else if (event.getActionCommand().equals("theme up")) {
            // Moving up needs a selection, at least two rows, and a first selected index above 0.
            // With several rows selected, only the lowest one moves.
            if (themeList.isSelectionEmpty() ||
                    themeList.getModel().getSize() < 2 ||
                    themeList.getSelectedIndex() == 0) {
                JOptionPane.showMessageDialog(
                        app.frame,
                        app.strings.getString("themesmgr.msg.select.error2"),
                        "ArpentGIS-PC",
                        JOptionPane.WARNING_MESSAGE);
            } else {
                int ind = themeList.getSelectedIndex();
                // For example, with index 2 selected, entries 2 and 1 swap, the view refreshes,
                // and row 1 is reselected so the moved theme stays selected.
                app.themes.swap(ind, ind - 1);
                app.refreshView();
                themeList.setSelectedIndex(ind - 1);
            }
        } else if (event.getActionCommand().equals("theme down")) {
            // Rejects an empty selection, a single row, and the last row; with 4 rows, index 3 is
            // refused while index 1 swaps with 2.
            if (themeList.isSelectionEmpty() ||
                    themeList.getModel().getSize() < 2 ||
                    themeList.getSelectedIndex() == themeList.getModel().getSize() - 1) {
                JOptionPane.showMessageDialog(
                        app.frame,
                        app.strings.getString("themesmgr.msg.select.error2"),
                        "ArpentGIS-PC",
                        JOptionPane.WARNING_MESSAGE);
            } else {
                int ind = themeList.getSelectedIndex();
                app.themes.swap(ind, ind + 1);
                app.refreshView();
                themeList.setSelectedIndex(ind + 1);
            }
        } else if (event.getActionCommand().equals("theme outline color")) {
            if (!themeList.isSelectionEmpty()) {
                // The dialog opens at the button's current color; a null result means it was
                // cancelled, and nothing changes.
                Color newcolor = JColorChooser.showDialog(
                        app.frame,
                        app.strings.getString("themesmgr.msg.color.outline"),
                        outlineColorButton.color);
                if (newcolor != null) {
                    outlineColorButton.setColor(newcolor);
                    int[] inds = themeList.getSelectedIndices();
                    for (int i = 0; i < inds.length; i++) {
                        LayerEntry entry = (LayerEntry) app.themes.get(inds[i]);
                        if (entry.theme != null) {
                            // The outline button writes the style's fillColor field, the
                            // counterpart of what valueChanged displays.
                            entry.theme.outline.fillColor = newcolor;
                        }
                    }
                    app.mapView.updateThemes(app.mapView.getThemes());
                }
            }
        } else if (event.getActionCommand().equals("theme fill color")) {
            if (!themeList.isSelectionEmpty()) {
                Color newcolor = JColorChooser.showDialog(
                        app.frame,
                        app.strings.getString("themesmgr.msg.color.fill"),
                        fillColorButton.color);
                if (newcolor != null) {
                    fillColorButton.setColor(newcolor);
                    int[] inds = themeList.getSelectedIndices();
                    for (int i = 0; i < inds.length; i++) {
                        LayerEntry entry = (LayerEntry) app.themes.get(inds[i]);
                        Theme theme = entry.theme;
                        if (theme == null) {
                            continue;
                        }
                        LineStyle style = theme.outline;
                        // Picking a fill color also turns the style back on and installs a
                        // ColorPicker for the new color. The "no fill" toggle is then cleared so
                        // it agrees with the enabled style.
                        style.lineColor = newcolor;
                        style.enabled = true;
                        theme.setStyle(new ColorPicker(newcolor));
                        filledButton.setSelected(false);
                    }
                    app.mapView.updateThemes(app.mapView.getThemes());
                }
            }
        }
	else if (event.getActionCommand().equals("convert to zones"))
	{
		if (!themeList.isSelectionEmpty()) 
		{
			// Only the lowest selected theme is converted.
			int ind = themeList.getSelectedIndex();
			LayerEntry themeEntry = (LayerEntry)app.themes.get(ind);
			Theme theme = themeEntry.theme;
			//convert only polyline layers/themes
			int type = ThemeKind.classify(theme);
			// Type 1 is the code that refreshList labels as line, so only line themes are
			// converted.
			if (type == 1)
			{
				// Collects the Polyline shapes among all indices that the source returns for its
				// full bounds.
				Vector polylines = new Vector();
				IndexedShapeSource source = (IndexedShapeSource) theme.layer;
				//get indices of all the shapes
				int[] indices = source.getIndices(source.getBounds(), 0);
				// Polylines are collected only when the source is a ShapeFactory; otherwise no
				// polygons are added, and the theme is kept below.
				if(source instanceof ShapeFactory)
				{
					for(int j = 0; j < indices.length; j++)
					{
						Geometry  shape = source.getGeometry(indices[j]);
						if(shape instanceof Polyline)
						{
							polylines.addElement(shape);
						}
					}
				}
				// Converted polygons are named with a counter that starts at 1, for example
				// "Surface Convertie 1" and then "Surface Convertie 2". Each one is added through
				// GpsDxfImporter.addImportedShape.
				int polycount = 1;
				for (Enumeration e = polylines.elements() ; e.hasMoreElements() ;) {
						Polyline polyline = (Polyline) e.nextElement();
						Hashtable attr=new Hashtable();
						attr.put("Name","Surface Convertie "+polycount);
						GpsDxfImporter.addImportedShape(app, null, buildPolygon(polyline),null,null,attr);
						polycount++;
					}
					// The source theme is removed only after all its polygons have been added, and
					// only when each of its shapes became one, so no shape of it is lost.
					if (polylines.size() == indices.length) {
						app.themes.removeAt(ind);
					}
					app.refreshView();
				}
		}
	}
    }
	
	

	/**
	 * Copies each vertex of the polyline into a new polygon in the same order; xs sets the count,
	 * so ys must be at least as long.
	 */
	public GeoPolygon buildPolygon( Polyline line)
	{
		GeoPolygon polygon = new GeoPolygon();
		double[] xs = line.xs;
		double[] ys = line.ys;
		for (int i = 0; i < xs.length; i++)
		{
			GeoPoint pt = new GeoPoint(xs[i],ys[i]);
			polygon.addPoint(pt.x,pt.y);
		}
		return polygon;
	}
	
}
