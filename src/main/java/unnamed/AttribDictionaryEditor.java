/*
 * Provides a window for building an attribute dictionary: a named list of point, line and area
 * features, each holding an ordered list of attributes, which is saved to and loaded from a .fdi
 * text file. The `features` Vector holds the data, while `featureModel` and `attribModel` hold
 * only display strings that refreshLists rebuilds from it, so row i of each list stands for
 * element i of `features` or of the selected feature's `items`. Every toolbar button and menu item
 * sends its action command to actionPerformed, which changes the Vectors and redraws. Saving runs
 * through saveDictionary and writeFile, loading through loadFile and DictionaryReader, and open,
 * new and close offer to save first while `modified` is set.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Acts as its own ActionListener for every button and menu item and as the ListSelectionListener
 * for both lists, though valueChanged reacts only to the feature list.
 */
public class AttribDictionaryEditor extends JFrame implements ActionListener, ListSelectionListener {
    public Arpenter app;
    /**
     * Holds this editor so the anonymous mouse adapters can pass the frame to the dialogs they
     * open; inside those classes `this` would be the adapter.
     */
    public AttribDictionaryEditor frame;
    /**
     * Master copy of the features in display order; reset and loadFile replace the whole Vector,
     * so a reference to the old one kept elsewhere stops tracking the editor.
     */
    public Vector features = new Vector();
    public JTextField nameField;
    public JTextField commentField;
    public JList featureList;
    public JList attribList;
    public DefaultListModel featureModel;
    public DefaultListModel attribModel;
    /**
     * Scratch copies of the two list selections, which refreshLists saves before it clears the
     * models and reapplies afterwards; -1 means nothing selected.
     */
    public int featureIndex = -1;
    public int attribIndex = -1;
    public JCheckBox hideDefaultShapesBox;

    /**
     * File that the next plain save offers to overwrite; it is null after reset, so the next save
     * goes to the file chooser.
     */
    public File currentFile;
    /**
     * Set after adds, deletes, moves and attribute edits, and cleared by writeFile, loadFile and
     * reset; open, new and close ask whether to save while it is true.
     */
    public boolean modified = false;

    /**
     * Building the window ends with setVisible(true), so constructing an editor is enough to show
     * it.
     */
    public AttribDictionaryEditor(Arpenter application) {
        super("ArpentGIS-PC - " + application.strings.getString("dialog.attrib_dic_editor.title"));
        this.app = application;
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// BUILD GUI
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        buildUi();
    }

    /**
     * Builds every control on one GridBag panel through the AppUtil helpers and wires each
     * button's action command to actionPerformed. It ends by packing, centring and showing the
     * frame.
     */
    public void buildUi() {
        setIconImage(new ImageIcon("images/arpenter_icon_32x32.gif").getImage());
        // Set before any listener can fire, because the mouse adapters below read it to parent
        // their dialogs.
        frame = this;
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Stick panel onto ourself
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        JPanel p = new JPanel(new GridBagLayout());
        getContentPane().add(p, BorderLayout.CENTER);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Border settings
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        // Five pixels of padding outside and inside an etched line frame the panel.
        p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEtchedBorder()), border));
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Start adding stuff to the panel. First a label
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        AppUtil.addGridBagComponentDefault(p, new JLabel(app.strings.getString("dialog.attrib_dic_editor.label")), 1.0, 0, 0, 4, 0, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Add a separator below the label
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        AppUtil.addGridBagComponentDefault(p, new JSeparator(SwingConstants.HORIZONTAL), 1.0, 0, 0, 4, 0, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Add a toolbar
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Each button has a tooltip
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        AppUtil.addGridBagComponentDefault(p, toolbar, 1.0, 0, 0, 4, 0, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// These buttons will all listen to (ourself)
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// New, Open, Save, Close
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        JButton btn = new JButton(new ImageIcon("images/new.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.new"));
        // The New button sends clear, which goes through reset and so offers to save pending
        // changes first.
        btn.setActionCommand("clear");
        btn.addActionListener(this);
        toolbar.add(btn);
        btn = new JButton(new ImageIcon("images/open.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.open"));
        btn.setActionCommand("open");
        btn.addActionListener(this);
        toolbar.add(btn);
        btn = new JButton(new ImageIcon("images/save.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.save"));
        btn.setActionCommand("save");
        btn.addActionListener(this);
        toolbar.add(btn);
        toolbar.addSeparator();
        btn = new JButton(new ImageIcon("images/exit.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.close"));
        btn.setActionCommand("close");
        btn.addActionListener(this);
        toolbar.add(btn);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Add a separator below the toolbar
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        AppUtil.addGridBagComponentDefault(p, new JSeparator(SwingConstants.HORIZONTAL), 1.0, 0, 0, 4, 0, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Name of dictionary and a comment
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Create a nifty little layout for 2 labels and the corresponding textfields
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        nameField = new JTextField("", 20);
        JLabel nameLabel = new JLabel(app.strings.getString("dialog.attrib_dic_editor.name.label"));
        // Through setLabelFor, the mnemonic moves keyboard focus to the name field.
        nameLabel.setDisplayedMnemonic('N');
        nameLabel.setLabelFor(nameField);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Add the label, but make sure the textfield expands with the size of the window
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        AppUtil.addGridBagComponentDefault(p, nameLabel, 0.0, 0, 0, 6, 4, -1);
        AppUtil.addGridBagComponentDefault(p, nameField, 1.0, 0, 0, 6, 0, 0);
        commentField = new JTextField("", 20);
        JLabel commentLabel = new JLabel(app.strings.getString("dialog.attrib_dic_editor.comment.label"));
        commentLabel.setDisplayedMnemonic('C');
        commentLabel.setLabelFor(commentField);
        AppUtil.addGridBagComponentDefault(p, commentLabel, 0.0, 0, 0, 6, 4, -1);
        AppUtil.addGridBagComponentDefault(p, commentField, 1.0, 0, 0, 6, 0, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Feature label
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        AppUtil.addGridBagComponentDefault(p, new JLabel(app.strings.getString("dialog.attrib_dic_editor.feature.label")), 1.0, 0, 0, 4, 0, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Toolbar for features
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        JToolBar ftoolbar = new JToolBar();
        ftoolbar.setFloatable(false);
        AppUtil.addGridBagComponentDefault(p, ftoolbar, 1.0, 0, 0, 4, 0, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Three buttons for Point, Line or Area features
// followed by a separator
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        btn = new JButton(new ImageIcon("images/point_16x16.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.feature_point"));
        btn.setActionCommand("feature_point");
        btn.addActionListener(this);
        ftoolbar.add(btn);
        btn = new JButton(new ImageIcon("images/line_16x16.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.feature_line"));
        btn.setActionCommand("feature_line");
        btn.addActionListener(this);
        ftoolbar.add(btn);
        btn = new JButton(new ImageIcon("images/area_16x16.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.feature_area"));
        btn.setActionCommand("feature_area");
        btn.addActionListener(this);
        ftoolbar.add(btn);
        ftoolbar.addSeparator();
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// UP and DOWN button for changing the order in which the features are listed
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        btn = new JButton(new ImageIcon("images/arrow_up.gif"));
        btn.setActionCommand("feature_up");
        btn.addActionListener(this);
        ftoolbar.add(btn);
        btn = new JButton(new ImageIcon("images/arrow_down.gif"));
        btn.setActionCommand("feature_down");
        btn.addActionListener(this);
        ftoolbar.add(btn);
        ftoolbar.addSeparator();
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Buttons for editing and deleting the selected feature
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        btn = new JButton(new ImageIcon("images/config_projet.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.feature_edit"));
        btn.setActionCommand("feature_edit");
        btn.addActionListener(this);
        ftoolbar.add(btn);
        btn = new JButton(new ImageIcon("images/delete.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.feature_delete"));
        btn.setActionCommand("feature_delete");
        btn.addActionListener(this);
        ftoolbar.add(btn);
        // Holds one display string per feature, built by refreshLists as the name followed by the
        // localized type in parentheses.
        featureModel = new DefaultListModel();
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Create the actual list to which we add the model.
// The model contains all the features
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Set a custom cell renderer onto the list, so that
// It can display the feature type icon next to the feature listed
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        featureList = new JList(featureModel);
        // Chooses the icon by matching the end of the cell text against each localized type label
        // plus a closing parenthesis, which works only while refreshLists keeps that text format.
        featureList.setCellRenderer(new DefaultListCellRenderer() {
            public ImageIcon areaIcon = new ImageIcon("images/area_16x16.gif");
            public ImageIcon lineIcon = new ImageIcon("images/line_16x16.gif");
            public ImageIcon pointIcon = new ImageIcon("images/point_16x16.gif");

            // Example: a point feature named Well is shown as Well followed by the type.1 label in
            // parentheses, so the first test matches and the point icon is set. Text that matches
            // none of the three keeps the base renderer's result, which for a String has no icon.
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (label.getText().endsWith(app.strings.getString("dialog.attrib_dic_editor.feature.type.1") + ")")) {
                    label.setIcon(pointIcon);
                } else if (label.getText().endsWith(app.strings.getString("dialog.attrib_dic_editor.feature.type.2") + ")")) {
                    label.setIcon(lineIcon);
                } else if (label.getText().endsWith(app.strings.getString("dialog.attrib_dic_editor.feature.type.3") + ")")) {
                    label.setIcon(areaIcon);
                }
                return label;
            }

        });
        // Single selection keeps a single selected index meaningful for the edit, delete and move
        // actions.
        featureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The model is still empty here, so JList ignores index 0 and nothing is selected until
        // rows exist.
        featureList.setSelectedIndex(0);
        // Changing the selection in this list refills the attribute list through valueChanged.
        featureList.addListSelectionListener(this);
        featureList.setVisibleRowCount(5);
        JScrollPane listScrollPane = new JScrollPane(featureList);
        listScrollPane.setPreferredSize(new Dimension(450, 120));
        // The feature list gets vertical weight 1.0, unlike the rows above it, so it can take
        // extra height when the window grows.
        AppUtil.addGridBagComponent(p, listScrollPane, 1.0, 1.0, 0, 0, 4, 0, 10, 1, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Edit a feature by doubleclicking!
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        featureList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                JList list = (JList) e.getSource();
                if (e.getClickCount() == 2) {
                // Doubleclick detected
                    int index = list.locationToIndex(e.getPoint());
                    // An empty list has no feature to edit.
                    if (index == -1) {
                        return;
                    }
                    // locationToIndex gives the nearest row even for a click below the last one,
                    // so on a non-empty list this names an existing feature.
                    Feature f = (Feature) features.elementAt(index);
                    new FeatureDialog(frame, f);
                    // Redrawing afterwards updates the row text and icon from the feature's
                    // current name and type.
                    refreshLists();
                } else if (e.getClickCount() == 3) {
                // Triple click detected
                    int index = list.locationToIndex(e.getPoint());
                }
            }
        });
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// And again a label, this time for an Attribute list
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        AppUtil.addGridBagComponentDefault(p, new JLabel(app.strings.getString("dialog.attrib_dic_editor.attrib.label")), 1.0, 0, 0, 4, 0, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// A toolbar for adding, removing, changing the feature attributes
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        JToolBar atoolbar = new JToolBar();
        atoolbar.setFloatable(false);
        AppUtil.addGridBagComponentDefault(p, atoolbar, 1.0, 0, 0, 4, 0, 0);
        btn = new JButton(new ImageIcon("images/add.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.attrib_add"));
        btn.setActionCommand("attrib_add");
        btn.addActionListener(this);
        atoolbar.add(btn);
        atoolbar.addSeparator();
        btn = new JButton(new ImageIcon("images/arrow_up.gif"));
        btn.setActionCommand("attrib_up");
        btn.addActionListener(this);
        atoolbar.add(btn);
        btn = new JButton(new ImageIcon("images/arrow_down.gif"));
        btn.setActionCommand("attrib_down");
        btn.addActionListener(this);
        atoolbar.add(btn);
        atoolbar.addSeparator();
        btn = new JButton(new ImageIcon("images/config_projet.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.attrib_edit"));
        btn.setActionCommand("attrib_edit");
        btn.addActionListener(this);
        atoolbar.add(btn);
        btn = new JButton(new ImageIcon("images/delete.gif"));
        btn.setToolTipText(app.strings.getString("dialog.attrib_dic_editor.tip.attrib_delete"));
        btn.setActionCommand("attrib_delete");
        btn.addActionListener(this);
        atoolbar.add(btn);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Again as with the feature list, it's the same procedure of
// first creating a model, and adding it to the list
// So that the view (list) and the data (model) are separated
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        attribModel = new DefaultListModel();
        attribList = new JList(attribModel);
        attribList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        attribList.setSelectedIndex(0);
        // valueChanged ignores events from this list, so selecting an attribute changes nothing
        // else in the window.
        attribList.addListSelectionListener(this);
        attribList.setVisibleRowCount(5);
        listScrollPane = new JScrollPane(attribList);
        listScrollPane.setPreferredSize(new Dimension(450, 100));
        AppUtil.addGridBagComponent(p, listScrollPane, 1.0, 1.0, 0, 0, 4, 0, 10, 1, 0);
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Again as with the features list, doubleclicking will allow you to edit the selected attribute
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        attribList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                JList list = (JList) e.getSource();
                if (e.getClickCount() == 2) {
                // Doubleclick detected
                    int index = list.locationToIndex(e.getPoint());
                    // Both a selected feature and a row under the pointer are needed, because an
                    // attribute index is meaningful only within the selected feature's items.
                    if (featureList.getSelectedIndex() != -1 && index != -1) {
                        Feature feature = (Feature) features.elementAt(featureList.getSelectedIndex());
                        Attrib a = (Attrib) feature.items.elementAt(index);
                        new AttributeDialog(frame, a, feature);
                        refreshLists();
                        modified = true;
                    }
                } else if (e.getClickCount() == 3) {
                    int index = list.locationToIndex(e.getPoint());
                }
            }
        });
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// A checkbox that decides whether the default shapes are hidden
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        hideDefaultShapesBox = new JCheckBox(app.strings.getString("dialog.attrib_dic_editor.hideDefaultShapes"));
        AppUtil.addGridBagComponentDefault(p, hideDefaultShapesBox, 1.0, 0, 0, 4, 0, 0);

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// menu bar
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        createMenuBar();
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Pack everything, center window, and make it so
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        pack();
        AppUtil.centerWindow(this);
        setVisible(true);
    }

    /**
     * Mirrors the toolbar's file actions and adds Save As; the items reuse the same action
     * commands, so actionPerformed handles menu and toolbar alike.
     */
    public void createMenuBar() {
        JMenu menu;
        JMenuBar bar = new JMenuBar();
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// File menu
////////////////////////////////////////////////////////////////////////////////////////////////////////////
        menu = new JMenu(app.strings.getString("menu.file"));
        menu.setMnemonic('F');
        bar.add(menu);
        addMenuItem(menu, app.strings.getString("dialog.attrib_dic_editor.tip.new"), new ImageIcon("images/new.gif"), "clear", 'N');
        addMenuItem(menu, app.strings.getString("dialog.attrib_dic_editor.tip.open"), new ImageIcon("images/open.gif"), "open", 'O');
        addMenuItem(menu, app.strings.getString("dialog.attrib_dic_editor.tip.save"), new ImageIcon("images/save.gif"), "save", 'S');
        // Save As sends its own command, which skips the replace question and goes straight to the
        // file chooser.
        addMenuItem(menu, app.strings.getString("dialog.attrib_dic_editor.tip.saveas"), new ImageIcon("images/save.gif"), "save as", 'S');
        menu.add(new JSeparator());
        addMenuItem(menu, app.strings.getString("dialog.attrib_dic_editor.tip.close"), new ImageIcon("images/exit.gif"), "close", 'Q');
        setJMenuBar(bar);
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private JMenuItem addMenuItem(JMenu menu, String text, ImageIcon image, String actionCommand, int mnemonic) {
        JMenuItem item = new JMenuItem(text, image);
        item.setActionCommand(actionCommand);
        item.addActionListener(this);
        if (mnemonic != -1) item.setMnemonic(mnemonic);
        menu.add(item);
        return item;
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// ActionPerformed
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("save")) {
            // A plain save asks no keep-changes question first, but with a current file it still
            // asks whether to replace it.
            confirmAndSave(false);
        } else if (e.getActionCommand().equals("save as")) {
            saveDictionary(false, true);
        } else if (e.getActionCommand().equals("open")) {
            // Pending changes are offered for saving before the chooser can replace the data;
            // answering No drops them once a file is loaded.
            if (modified) confirmAndSave(true);
            JFileChooser fc = new JFileChooser(new File(Settings.attribDicDir));
            ///////////////////////////////////////////////////////////////////////////////////////////////////////////
            fc.addChoosableFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    if (f.isDirectory()) return true;
                    String n = f.getName().toLowerCase();
                    return n.endsWith(".fdi") || n.endsWith(".fdi");
                }

                public String getDescription() {
                    return "*.fdi";
                }
            });
            // Only approval loads a file; cancel, or an error result that no case handles, leaves
            // the current dictionary in place.
            switch (fc.showOpenDialog(this)) {
                case JFileChooser.APPROVE_OPTION:
                    // currentFile is set before loading so that a later plain save offers to
                    // overwrite this same file.
                    currentFile = fc.getSelectedFile();
                    loadFile(fc.getSelectedFile());
                    break;
                case JFileChooser.CANCEL_OPTION:
                    break;
            }
        } else if (e.getActionCommand().equals("clear")) {
            reset();
            nameField.requestFocus();
        } else if (e.getActionCommand().equals("close")) {
            // The window is disposed even when the save was declined or failed.
            if (modified) confirmAndSave(true);
            dispose();
        } else if (e.getActionCommand().equals("feature_area")) {
            // These numbers are the type codes that refreshLists and writeFile read from
            // Feature.type: 0 point, 1 line, 2 area.
            new FeatureDialog(this, 2);
        } else if (e.getActionCommand().equals("feature_line")) {
            new FeatureDialog(this, 1);
        } else if (e.getActionCommand().equals("feature_point")) {
            new FeatureDialog(this, 0);
        } else if (e.getActionCommand().equals("feature_edit")) {
            // Without a selected feature the button does nothing.
            if (featureList.getSelectedIndex() != -1) {
                Feature feature = (Feature) features.elementAt(featureList.getSelectedIndex());
                System.out.println("ft: " + feature);
                new FeatureDialog(this, feature);
                refreshLists();
            }
        } else if (e.getActionCommand().equals("feature_delete")) {
            if (featureList.getSelectedIndex() != -1) {
                // Removes the feature along with all its attributes. refreshLists then reapplies
                // the old index, which JList ignores once it lies past the new end: with three
                // features and index 2 deleted, nothing is left selected.
                features.removeElementAt(featureList.getSelectedIndex());
                refreshLists();
                modified = true;
            }
        } else if (e.getActionCommand().equals("feature_up")) {
            int selectedIndex = featureList.getSelectedIndex();
            // Moving is done by removing the element and inserting it one place earlier, and the
            // new index is selected before refreshLists so that it is the index saved and
            // restored. Example: a selection at 3 becomes 2, while index 0 cannot move up.
            if (selectedIndex != -1 && selectedIndex > 0) {
                Feature feature = (Feature) features.elementAt(selectedIndex);
                features.removeElementAt(selectedIndex);
                features.insertElementAt(feature, selectedIndex - 1);
                featureList.setSelectedIndex(selectedIndex - 1);
                refreshLists();
                modified = true;
            }
        } else if (e.getActionCommand().equals("feature_down")) {
            int selectedIndex = featureList.getSelectedIndex();
            // The upper bound uses the model size, which equals features.size() after a refresh,
            // so the last row cannot move down. Example: with 4 features, index 2 moves to 3 and
            // index 3 stays put.
            if (selectedIndex != -1 && selectedIndex < featureModel.getSize() - 1) {
                Feature feature = (Feature) features.elementAt(selectedIndex);
                features.removeElementAt(selectedIndex);
                features.insertElementAt(feature, selectedIndex + 1);
                featureList.setSelectedIndex(selectedIndex + 1);
                refreshLists();
                modified = true;
            }
        } else if (e.getActionCommand().equals("attrib_add")) {
            // An attribute needs a feature to belong to; when no feature is selected or none
            // exists, an error box is shown instead of the dialog.
            if (featureList.getSelectedIndex() != -1 && featureModel.getSize() != 0) {
                Feature f = (Feature) features.elementAt(featureList.getSelectedIndex());
                new AttributeDialog(this, f);
            } else {
                JOptionPane.showMessageDialog(this, app.strings.getString("dialog.attrib_dic_editor.msg.error1"), app.strings.getString("dialog.attrib_dic_editor.error.title"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (e.getActionCommand().equals("attrib_edit")) {
            // Both selections index into the data: the feature index into features and the
            // attribute index into that feature's items.
            if (featureList.getSelectedIndex() != -1 && attribList.getSelectedIndex() != -1) {
                Feature f = (Feature) features.elementAt(featureList.getSelectedIndex());
                Attrib a = (Attrib) f.items.elementAt(attribList.getSelectedIndex());
                new AttributeDialog(this, a, f);
                refreshLists();
                modified = true;
            }
        } else if (e.getActionCommand().equals("attrib_delete")) {
            if (featureList.getSelectedIndex() != -1 && attribList.getSelectedIndex() != -1) {
                Feature feature = (Feature) features.elementAt(featureList.getSelectedIndex());
                feature.items.removeElementAt(attribList.getSelectedIndex());
                refreshLists();
                modified = true;
            }
        } else if (e.getActionCommand().equals("attrib_up")) {
            int selectedIndex = attribList.getSelectedIndex();
            // Same remove-then-insert move as for features but inside the selected feature's
            // items; attribute rows are filled only from a selected feature, so a feature
            // selection is present here.
            if (selectedIndex != -1 && selectedIndex > 0) {
                Feature feature = (Feature) features.elementAt(featureList.getSelectedIndex());
                Attrib a = (Attrib) feature.items.elementAt(selectedIndex);
                feature.items.removeElementAt(selectedIndex);
                feature.items.insertElementAt(a, selectedIndex - 1);
                attribList.setSelectedIndex(selectedIndex - 1);
                refreshLists();
                modified = true;
            }
        } else if (e.getActionCommand().equals("attrib_down")) {
            int selectedIndex = attribList.getSelectedIndex();
            // The insert uses the still-unchanged list selection. Example: with attributes a, b, c
            // and b at index 1, b is removed and reinserted at index 2, giving a, c, b with row 2
            // selected after the refresh.
            if (attribList.getSelectedIndex() != -1 && attribList.getSelectedIndex() < attribModel.getSize() - 1) {
                Feature feature = (Feature) features.elementAt(featureList.getSelectedIndex());
                Attrib a = (Attrib) feature.items.elementAt(attribList.getSelectedIndex());
                feature.items.removeElementAt(attribList.getSelectedIndex());
                feature.items.insertElementAt(a, attribList.getSelectedIndex() + 1);
                attribList.setSelectedIndex(selectedIndex + 1);
                refreshLists();
                modified = true;
            }
        }
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Listeners
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void valueChanged(ListSelectionEvent e) {
        // When the feature list gains a selection, attribModel is rebuilt from that feature's
        // items in order. Exceptions are swallowed; one thrown by elementAt comes before clear(),
        // so the attribute list stays as it was.
        if (e.getSource() == featureList) {
            // A cleared selection (-1) leaves the attribute rows alone; refreshLists empties them
            // itself.
            if (featureList.getSelectedIndex() != -1) {
                try {
                    System.out.println("featuresList.getSelectedIndex(): " + featureList.getSelectedIndex());
                    Feature feature = (Feature) features.elementAt(featureList.getSelectedIndex());
                    attribModel.clear();
                    for (Enumeration attribElements = feature.items.elements(); attribElements.hasMoreElements();) {
                        Attrib a = (Attrib) attribElements.nextElement();
                        attribModel.addElement(a.name);
                    }
                } catch (Exception ex) {/* ignore */}
            }
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Reset
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void reset() {
        // Pending changes are offered for saving before anything is cleared, and modified and
        // currentFile are reset last so that this prompt and the save still see them.
        if (modified) confirmAndSave(true);
        nameField.setText("");
        commentField.setText("");
        features = new Vector();
        featureList.setSelectedIndex(-1);
        refreshLists();
        modified = false;
        currentFile = null;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Refresh
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void refreshLists() {
        // Rebuilds both display models from the data while keeping the user's place: the
        // selections are read before clear() wipes them and reapplied at the end. Any exception is
        // swallowed, so a failure partway can leave the lists partly filled.
        try {
            featureIndex = featureList.getSelectedIndex();
            attribIndex = attribList.getSelectedIndex();
            featureModel.clear();
            for (Enumeration featureElements = features.elements(); featureElements.hasMoreElements();) {
                Feature feature = (Feature) featureElements.nextElement();
                // Row text is the name plus the localized type in parentheses, the exact shape the
                // cell renderer matches to pick an icon. The string keys are numbered one above
                // the codes, so a line feature Road (type 1) gets the type.2 label. A type outside
                // 0 to 2 leaves the parenthesis unclosed and the row without an icon.
                String text = "" + feature.name + " (";
                switch (feature.type) {
                    case 2: text += app.strings.getString("dialog.attrib_dic_editor.feature.type.3") + ")";
                    break;

                    case 1: text += app.strings.getString("dialog.attrib_dic_editor.feature.type.2") + ")";
                    break;

                    case 0: text += app.strings.getString("dialog.attrib_dic_editor.feature.type.1") + ")";
                    break;
                }
                featureModel.addElement(text);
            }
            attribModel.clear();
            // The attributes are filled here only if the feature selection survived the clear;
            // otherwise reapplying the selection below fires valueChanged, which fills them.
            if (featureList.getSelectedIndex() != -1) {
                Feature f = (Feature) features.elementAt(featureList.getSelectedIndex());
                for (Enumeration attribElements = f.items.elements(); attribElements.hasMoreElements();) {
                    Attrib a = (Attrib) attribElements.nextElement();
                    attribModel.addElement(a.name);
                }
            }
            // JList ignores an index past the end of the rebuilt list, for example after the last
            // feature was deleted.
            if (featureIndex != -1) featureList.setSelectedIndex(featureIndex);
            // With no features left the selection is forced to none.
            if (featureModel.getSize() == 0) {
                featureList.setSelectedIndex(-1);
            }
            // The attribute index is reapplied the same way and ignored past the end of a shorter
            // attribute list.
            if (attribIndex != -1) attribList.setSelectedIndex(attribIndex);
            System.out.println("selectedFeature: " + featureIndex);
            System.out.println("featuresList.getSelectedIndex(): " + featureList.getSelectedIndex());
        } catch (Exception e) {/* ignore */}
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Add feature
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void addFeature(Feature feature) {
        // New features are appended, so each appears as the last row.
        features.addElement(feature);
        refreshLists();
        modified = true;
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Add attribute
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void addAttrib(Attrib attrib, Feature feature) {
        // The insert is delegated to Feature.addItem, after which the lists are redrawn and the
        // dictionary is marked changed.
        feature.addItem(attrib);
        refreshLists();
        modified = true;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Confirm and save
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void confirmAndSave(boolean askFirst) {
        // With askFirst set the user is asked first whether to save at all; false goes straight to
        // saving.
        saveDictionary(askFirst, false);
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Save dictionary
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void saveDictionary(boolean askFirst, boolean showSaveDialog) {
        try {
            // With askFirst set the user is first asked whether to save at all. Only an explicit No
            // skips saving, so closing the question box still goes on to save.
            if (askFirst) {
                if (JOptionPane.showConfirmDialog(this, app.strings.getString("dialog.attrib_dic_editor.msg.save.ask"), app.strings.getString("dialog.attrib_dic_editor.msg.save.ask.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            if (!showSaveDialog && currentFile != null) {
                int answer = JOptionPane.showConfirmDialog(this, app.strings.getFormatted("dialog.attrib_dic_editor.msg.save.replace", currentFile.getName()), app.strings.getString("dialog.attrib_dic_editor.msg.save.replace.title"), JOptionPane.YES_NO_CANCEL_OPTION);
                // Overwriting shows no success message, unlike a save made through the chooser.
                if (answer == JOptionPane.YES_OPTION) {
                    writeFile(currentFile);
                    return;
                } else if (answer == JOptionPane.CANCEL_OPTION) {
                    return;
                }
            }
            JFileChooser fc = new JFileChooser(new File(Settings.attribDicDir));
            switch (fc.showSaveDialog(this)) {
                case JFileChooser.APPROVE_OPTION:
                    currentFile = fc.getSelectedFile();
                    // The extension test ignores case: trees.FDI is kept as it is, while trees
                    // becomes trees.fdi.
                    if (!currentFile.getName().toLowerCase().endsWith(".fdi")) {
                        currentFile = new File(fc.getSelectedFile().getAbsolutePath() + ".fdi");
                    }
                    writeFile(currentFile);
                    JOptionPane.showMessageDialog(this, app.strings.getFormatted("dialog.attrib_dic_editor.msg.save.success", "" + currentFile.getName()));
                    // After the success message the containing folder is opened with the explorer
                    // command; failures are swallowed so that they cannot turn a completed save
                    // into an error.
                    try {
                        File folder = currentFile.getParentFile();
                        String[] command = { "explorer", folder.getAbsolutePath() };
                        Runtime.getRuntime().exec(command);
                    } catch (Throwable t) {}
                    break;
                case JFileChooser.CANCEL_OPTION:
                    break;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, app.strings.getString("dialog.attrib_dic_editor.msg.error2"), app.strings.getString("dialog.attrib_dic_editor.error.title"), JOptionPane.ERROR_MESSAGE);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Write to file
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void writeFile(File file) throws Exception {
    String newline = "\r\n";
        String s = "";
        // Example: name Trees, comment Survey and the checkbox ticked give the header "Trees",
        // Dictionary, "Survey", NoDefaultShapes.
        s += quote(nameField.getText()) + ", Dictionary, " + quote(commentField.getText());
        if (hideDefaultShapesBox.isSelected()) {
            s += ", NoDefaultShapes";
        }
        s += newline;
        for (Enumeration featureElements = features.elements(); featureElements.hasMoreElements();) {
            Feature feature = (Feature) featureElements.nextElement();
            s += " " + quote(feature.name);
            // The type word follows the codes used elsewhere: 0 point, 1 line, 2 area. A quoted
            // label is added only when it is non-null and not blank.
            switch (feature.type) {
                case 2: s += ", area";
                break;

                case 1: s += ", line";
                break;

                case 0: s += ", point";
                break;
            }
            if (feature.label != null && !feature.label.trim().equals("")) {
                s += ", " + quote(feature.label);
            }
            s += newline;
            for (Enumeration attribElements = feature.items.elements(); attribElements.hasMoreElements();) {
                Attrib a = (Attrib) attribElements.nextElement();
                s += "   " + quote(a.name);
                // Each attribute class writes its own keyword and settings after the quoted name;
                // an Attrib that is none of the five classes gets only its name on the line.
                if (a instanceof SelectableList) {
                    s += ", menu" + describeFlags(a);
                    SelectableList list = (SelectableList) a;
                    s += ", " + quote(list.comment) + describeFlags(a);
                } else if (a instanceof NumericSetting) {
                    NumericSetting numeric = (NumericSetting) a;
                    s += ", numeric, " + numeric.decimals + ", " + numeric.minValue + ", " + numeric.maxValue + ", " + numeric.defaultValue + describeFlags(a) +
                    ", " + quote(numeric.comment) + describeFlags(a);
                } else if (a instanceof TextSetting) {
                    TextSetting text = (TextSetting) a;
                    s += ", text, " + text.maxLength + describeFlags(a) +
                    ", " + quote(text.comment) + describeFlags(a) + ", " + text.defaultText;
                } else if (a instanceof DateSetting) {
                    DateSetting date = (DateSetting) a;
                    s += ", date, " + (date.showCentury ? "auto" : "manual") +
                    ", " + date.dateOrder + ", " + (date.showCentury ? "auto" : "manual") +
                    describeFlags(a) + ", " + quote(date.comment) + describeFlags(a);
                } else if (a instanceof TimeSetting) {
                    TimeSetting time = (TimeSetting) a;
                    s += ", time, " + (time.showSeconds ? "auto" : "manual") +
                    ", " + time.hourFormat + ", " + (time.showSeconds ? "auto" : "manual") +
                    describeFlags(a) + ", " + quote(time.comment) + describeFlags(a);
                }
                s += newline;
                // Menu choices follow on their own lines, and the choice whose position equals
                // selectedIndex is tagged default. Example: choices Oak and Pine with
                // selectedIndex 1 give a plain Oak line and a Pine line ending in , default.
                if (a instanceof SelectableList) {
                    SelectableList list = (SelectableList) a;
                    int i = 0;
                    for (Enumeration itemElements = list.items.elements(); itemElements.hasMoreElements();) {
                        String itemName = (String) itemElements.nextElement();
                        String def = "";
                        if (i == list.selectedIndex) {
                            def = ", default";
                        }
                        s += "     " + quote(itemName) + def + newline;
                        i++;
                    }
                }
            }
        }
        s += newline;
        System.out.println(s);
        FileUtils.writeFile(file.getAbsolutePath(), s);
        modified = false;
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Describe flags
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String describeFlags(Attrib a) {
        String flags = "";
        if (a.mode == 0) {
            flags += ", normal";
        } else if (a.mode == 1) {
            flags += ", required";
        } else if (a.mode == 2) {
            flags += ", not_permitted";
        }
        return flags;
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Puts quotes around the string so it can be
// written to file as  "string"
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String quote(String s) {
        return "\"" + s + "\"";
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Load file
////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void loadFile(File file) {
        DictionaryReader reader = new DictionaryReader();
        features = reader.readDictionary(file);
        System.out.println("features.size(): " + features.size());
        nameField.setText(reader.dictionaryName);
        commentField.setText(reader.dictionaryFile);
        hideDefaultShapesBox.setSelected(reader.noDefaultShapes);
        refreshLists();
        modified = false;
    }
}
