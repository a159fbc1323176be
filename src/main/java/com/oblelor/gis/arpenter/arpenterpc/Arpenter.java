/*
 * Runs the main window of a desktop GIS application built on Swing. main performs startup in a
 * fixed order: initDefaults loads settings, directories, the projection tables and the message
 * strings; createWindow builds the frame, toolbars, menus, tree and map canvas; finishStartup
 * fills the tree and map. Every button and menu item carries an action-command string that
 * actionPerformed maps to a dialog, an import, an export or a map tool. Loaded layers live in the
 * themes queue. refreshView rebuilds the object tree from that queue and repaints the map. Clicks
 * and highlights on the map return through valueChanged and highlightChanged, which call
 * findObjectsAt; its object numbers match the labels rebuildTree gives.
 */
package com.oblelor.gis.arpenter.arpenterpc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import unnamed.Attribute;
import unnamed.GeoPolygon;
import unnamed.ValueHolder;
import unnamed.DatumDialog;
import unnamed.GeoPoint;
import unnamed.ZoomTool;
import unnamed.MapView;
import unnamed.ScaleEvent;
import unnamed.SelectTool;
import unnamed.ScaleLabel;
import unnamed.ThemeKind;
import unnamed.Theme;
import unnamed.Layer;
import unnamed.IndexedShapeSource;
import unnamed.RefreshListener;
import unnamed.LineStyle;
import unnamed.LayerEntry;
import unnamed.ExportTask;
import unnamed.ImageLoader;
import unnamed.ShapeReader;
import unnamed.Polyline;
import unnamed.PointZ;
import unnamed.ColorPicker;
import unnamed.DataSeries;
import unnamed.ValueListener;
import unnamed.ConfigDialog;
import unnamed.ShapeChoiceDialog;
import unnamed.ShpExporter;
import unnamed.AsciiExportDialog;
import unnamed.GpsDxfImporter;
import unnamed.MifImporter;
import unnamed.SelectionListener;
import unnamed.ShapesDialog;
import unnamed.ImageExporter;
import unnamed.MapPrintPreview;
import unnamed.ValueEvent;
import unnamed.RefreshEvent;
import unnamed.RasterInfo;
import unnamed.ImageConverter;
import unnamed.GeoRasterDialog;
import unnamed.AttribDictionaryEditor;
import unnamed.AgiCorrectDialog;
import unnamed.AgiAnalyserFrame;
import unnamed.ConvertPointsDialog;
import unnamed.HandTool;
import unnamed.PanTool;
import unnamed.MeasureTool;
import unnamed.MoveShapeTool;
import unnamed.RemoveCoordTool;
import unnamed.MoveCoordTool;
import unnamed.DigitizeDialog;
import unnamed.PrintDialog;
import unnamed.AboutDialog;
import unnamed.FileUtils;
import unnamed.AppUtil;
import unnamed.FeatureAdder;
import unnamed.InfoDialog;
import unnamed.Settings;
import unnamed.LambertGrid;
import unnamed.Projection;
import unnamed.TaskQueue;
import unnamed.ProjectIO;
import unnamed.Messages;
import unnamed.ArpenterTreeCellRenderer;
import unnamed.ThemesPanel;
import unnamed.MapCanvas;
import unnamed.Envelope;
import unnamed.Geometry;

/**
 * One instance serves as the action listener for every button, menu item and the scale combo, and
 * as the listener for map clicks, highlight changes, scale refreshes and frame resizes. Most
 * fields are public and are read and written directly by the dialogs and helpers that receive this
 * object.
 */
public class Arpenter implements ActionListener, RefreshListener, ValueListener, SelectionListener, ComponentListener {

    /**
     * Set up in createWindow. Anything that repaints or measures the map, including refreshView,
     * must run after that call.
     */
    public MapCanvas mapView;
    public JFrame frame;
    /**
     * The modified flag decides whether exitApp and "new project" ask to save. The projection
     * formats every coordinate shown in the tree and the status bar.
     */
    public ProjectIO project;
    /**
     * Loaded at the end of initDefaults. createWindow and createMenuBar read it for every label
     * and tooltip, so initDefaults must run before them.
     */
    public Messages strings;
    /**
     * Holds one LayerEntry per loaded layer. Its order sets the layer and object numbering in the
     * tree and the search order in findObjectsAt.
     */
    public TaskQueue themes;
    /**
     * String keys mapped to string values. Settings.loadConfig fills it and Settings.saveConfig
     * writes it back. getSetting reads it and turns a missing key into a default.
     */
    public Hashtable settings = new Hashtable();
    /**
     * Stays null until the "digitize" command creates it and is never cleared here. While it is
     * non-null, valueChanged adds features instead of showing object info.
     */
    public DigitizeDialog digitizeDialog;

    /**
     * Shared by all instances. Holds PointZ entries whose altitudes rebuildTree shows under
     * matching points. "new project" and "remove all themes" empty it.
     */
    public static Vector extraPoints = new Vector();

    public JTextArea infoArea;
    public JTree tree;
    /**
     * Replaced with a fresh node on every rebuildTree. highlightChanged reads the current one.
     */
    public DefaultMutableTreeNode rootNode;
    public JLabel statusLabel;
    public JLabel scaleLabel;
    /**
     * Its items line up one-to-one with the scales array in the "scale_choice_list" branch. Index
     * 0 ("-") means no fixed scale is chosen.
     */
    public JComboBox scaleCombo;
    /**
     * Shows, as text, the ground length that 150 pixels cover. onSelect sets it.
     */
    public ScaleLabel scaleBar;
    public ThemesPanel themePanel;
    /**
     * Read only while digitizing. 0 adds a point on each click; 1 and 2 collect clicks into a
     * shape and pass this value on to FeatureAdder.addShapes.
     */
    public int drawMode = 0;
    /**
     * Next id for a digitized feature. Points and shapes both draw from it, so ids keep increasing
     * across both kinds.
     */
    public int pointCounter = 1;
    /**
     * Clicks of the shape being digitized. It is null when no shape is in progress, and the first
     * click of the next shape creates it again.
     */
    public Vector pendingPoints;
    /**
     * Time in milliseconds of the previous digitizing click. Its starting value of 0 makes the
     * first click always count as a single click.
     */
    public double lastClickTime = 0;
    public Geometry selectedShape = null;

    /**
     * Fill palette for shapefile layers. loadShapefile picks the entry whose index equals the
     * number of layers already loaded, or entry 0 once six or more are loaded.
     */
    public Color[] layerColors = {
        new Color(51, 204, 153),
        new Color(51, 204, 51),
        new Color(102, 255, 102),
        new Color(153, 204, 0),
        new Color(50, 250, 50),
        new Color(20, 150, 50)
    };   

    /**
     * Shows a splash window while the application starts, then takes down the splash. An optional
     * first argument names a file to open once the user has picked its coordinate system.
     */
    public static void main(final String[] args) {

        // show splash screen
        JWindow splash = new JWindow();
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        panel.setBackground(Color.black);
        splash.getContentPane().add(panel, BorderLayout.CENTER);

        // This path and every other images/ path are relative to the working directory. A missing
        // image gives an empty icon, not an exception.
        ImageIcon icon = new ImageIcon("images/splash.gif");
        JLabel label = new JLabel(icon);
        panel.add(label, BorderLayout.CENTER);

        splash.pack();
        AppUtil.centerWindow(splash);
        splash.setVisible(true);

        // The order matters. initDefaults loads the strings and settings that createWindow reads.
        // finishStartup calls refreshView, which needs the tree, theme panel and canvas that
        // createWindow builds.
        Arpenter arpenter = new Arpenter();
        arpenter.initDefaults();
        arpenter.createWindow();
        arpenter.finishStartup();

        // The splash goes away only after the main window is visible and filled.
        splash.dispose();

        if (args.length > 0) {
            DatumDialog datumDialog = new DatumDialog(arpenter);
            // Cancel opens nothing and keeps the default coordinate system.
            if (datumDialog.selectedDatum == null) return;
            // Opens the file with the chosen datum, then stores that datum as the project
            // projection. The projection is therefore set after the file is read, not before.
            ProjectIO.openFile(arpenter, new File(args[0]), datumDialog.selectedDatum);
            arpenter.project.projection = datumDialog.selectedDatum;
        }
    }

    /**
     * Prepares every non-visual default. It loads the stored settings, fills in and saves any
     * missing directory, loads the Lambert grid, builds the projection tables and the queue, sets
     * up a blank project, and loads the language. It has to run before createWindow.
     */
    public void initDefaults() {

        // Fills the settings table first, so the empty checks below see only keys that the stored
        // config lacks.
        Settings.loadConfig(this);

        // direcory for saving projects
        if (this.getSetting("dir.agi").equals("")) {
            // Each directory key follows one pattern. A missing or empty value becomes a folder
            // under the user's default directory, and the config is saved at once so the default
            // persists. The resulting value is then copied into a static Settings field for the
            // rest of the program.
            File directory = FileSystemView.getFileSystemView().getDefaultDirectory();
            this.settings.put("dir.agi", directory + File.separator + "ArpentGIS");
            Settings.saveConfig(this);
        }
        Settings.projectsDir = this.getSetting("dir.agi");

        // direcory for saving exported files
        if (this.getSetting("dir.export").equals("")) {
            File directory = FileSystemView.getFileSystemView().getDefaultDirectory();
            this.settings.put("dir.export", directory + File.separator + "ArpentGIS" + File.separator + "export");
            Settings.saveConfig(this);
        }
        Settings.exportDir = this.getSetting("dir.export");

        // direcory for saving imported files
        if (this.getSetting("dir.import").equals("")) {
            File directory = FileSystemView.getFileSystemView().getDefaultDirectory();
            this.settings.put("dir.import", directory + File.separator + "ArpentGIS");
            Settings.saveConfig(this);
        }
        Settings.userDir = this.getSetting("dir.import");

        // direcory for saving shape files
        if (this.getSetting("dir.shp").equals("")) {
            // Unlike the other keys, the default here is whatever Settings.shapefileDir already
            // holds, turned into a string.
            this.settings.put("dir.shp", Settings.shapefileDir + "");
            Settings.saveConfig(this);
        }
        Settings.shapefileDir = this.getSetting("dir.shp");

        // direcory for rasters
        if (this.getSetting("dir.raster").equals("")) {
            File directory = FileSystemView.getFileSystemView().getDefaultDirectory();
            this.settings.put("dir.raster", directory + File.separator + "ArpentGIS");
            Settings.saveConfig(this);
        }
        Settings.rasterDir = this.getSetting("dir.raster");

        // Read from the working directory before any projection is created.
        LambertGrid.load(new File("lambert-grid.txt"));

        // Two parallel lists. The name at position i describes the Projection at the same
        // position, and both become arrays in ProjectIO.
        Vector projectionNames = new Vector();
        Vector projectionEntries = new Vector();

        projectionNames.addElement("WGS-84");
        projectionEntries.addElement(new Projection(0));

        // add Lambert definitions
        projectionNames.addElement("Lambert I");
        projectionEntries.addElement(new Projection(1));

        projectionNames.addElement("Lambert II");
        projectionEntries.addElement(new Projection(2));

        projectionNames.addElement("Lambert II \u00e9tendu");
        projectionEntries.addElement(new Projection(3));

        projectionNames.addElement("Lambert III");
        projectionEntries.addElement(new Projection(4));

        projectionNames.addElement("Lambert IV");
        projectionEntries.addElement(new Projection(5));

        projectionNames.addElement("Lambert I Carto");
        projectionEntries.addElement(new Projection(21));

        projectionNames.addElement("Lambert III Carto");
        projectionEntries.addElement(new Projection(24));

        projectionNames.addElement("Lambert IV Carto");
        projectionEntries.addElement(new Projection(25));

        // add Lambert grid definitions
        projectionNames.addElement("Lambert I Grille");
        projectionEntries.addElement(new Projection(11));

        projectionNames.addElement("Lambert II Grille");
        projectionEntries.addElement(new Projection(12));

        projectionNames.addElement("Lambert II \u00e9tendu Grille");
        projectionEntries.addElement(new Projection(13));

        projectionNames.addElement("Lambert III Grille");
        projectionEntries.addElement(new Projection(14));

        projectionNames.addElement("Lambert I Carto Grille");
        projectionEntries.addElement(new Projection(31));

        projectionNames.addElement("Lambert III Carto Grille");
        projectionEntries.addElement(new Projection(34));


        projectionNames.addElement("Lambert 93");
        projectionEntries.addElement(new Projection(6));


        
        // add UTM definitions
        for (int i = 1; i <= 60; i++) {
            projectionNames.addElement("UTM" + i + "-WGS84");
            projectionEntries.addElement(new Projection(7, i));
        }

        // copy the lists into the arrays
        ProjectIO.projectionNames = (String[]) projectionNames.toArray(new String[projectionNames.size()]);
        ProjectIO.projectionEntries = (Projection[]) projectionEntries.toArray(new Projection[projectionNames.size()]);

        // Created before the project and before any layer is loaded. It receives this object so
        // that it can reach the application.
        this.themes = new TaskQueue(this);

        // Projet vierge
        this.project = new ProjectIO();

        // Projection par defaut: Lambert II etendu Grille
        this.project.projection = new Projection(13);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Appends a space and the current date in year-month-day form to whatever name the new
        // ProjectIO starts with.
        this.project.name = this.project.name + " " + df.format(new Date());


        // load languages
        this.strings = new Messages();
        // Uses whatever is stored under "language", which may be null when the key is absent.
        Messages.loadLocale(this.strings, (String) this.settings.get("language"));
    }

    /**
     * Only fills the tree, theme list and map. It has to wait until createWindow has built them.
     */
    public void finishStartup() {

        this.refreshView();

    }

    /**
     * Returns "" for a missing key. Callers such as initDefaults test for "" to tell that a value
     * is unset.
     */
    public String getSetting(String key) {
        return this.getSetting(key, "");
    }

    public String getSetting(String key, String defaultValue) {
        // Assumes every stored value is a String. Another type would fail this cast.
        String value = (String) this.settings.get(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Builds the whole main window in order: look-and-feel, frame, menu bar, two toolbars, a split
     * pane with the data/themes tabs and the map tab, then the status bar with the scale controls.
     * It needs strings and settings from initDefaults.
     */
    public void createWindow() {

        try {
            // Installs the GTK look-and-feel first, then replaces it with the class named in
            // "look&feel_v4" or a fixed default class. If that second step fails, the exception is
            // ignored and the look-and-feel set last stays in effect.
            installGtkLookAndFeel();
            String lnfClass = (String) this.settings.get("look&feel_v4");
            if (lnfClass == null) {
                lnfClass = "org.fife.plaf.Office2003.Office2003LookAndFeel";
            }
            UIManager.setLookAndFeel(lnfClass);
        } catch (Exception e) {
            // ignore
        }

        // Cleared before the toolbars and menu bar below check it to decide which controls to
        // disable.
        Settings.debug = false;

        this.frame = new JFrame("ArpentGIS-PC - Northwind Devices");
        this.frame.getToolkit().getScreenSize();
        this.frame.setLocation(0,0);
        this.frame.setSize(800, 600);
        this.frame.setIconImage(new ImageIcon("images/arpenter_icon_32x32.gif").getImage());
        this.frame.getContentPane().setLayout(new BorderLayout());
        // Closing the window does nothing by itself. The listener below sends it through exitApp,
        // so a modified project always gets the save prompt.
        this.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Resizing the frame calls componentResized, which refreshes the scale texts through
        // onSelect.
        this.frame.addComponentListener(this);

        this.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                Arpenter.this.exitApp();
            }
        });

        this.createMenuBar();

        JPanel toolbarBox = new JPanel();
        // Two rows, one for each toolbar added below.
        toolbarBox.setLayout(new GridLayout(2, 1, 1, 1));
        this.frame.getContentPane().add(toolbarBox, BorderLayout.NORTH);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(true);
        toolbarBox.add(toolbar);

        // 'New' button
        JButton newButton = new JButton(new ImageIcon("images/new.gif"));
        // Each button's action command has to equal a string tested in actionPerformed; with a
        // different string the button does nothing.
        newButton.setToolTipText(this.strings.getString("toolbar.tip.new"));
        newButton.setActionCommand("new project");
        newButton.addActionListener(this);
        toolbar.add(newButton);

        // 'Config' button
        JButton configButton = new JButton(new ImageIcon("images/config_projet.gif"));
        configButton.setToolTipText(this.strings.getString("toolbar.tip.config"));
        configButton.setActionCommand("scale & pref");
        configButton.addActionListener(this);
        toolbar.add(configButton);

        // separator
        toolbar.addSeparator();

        // 'Preview' button
        JButton previewButton = new JButton(new ImageIcon("images/print_preview.gif"));
        previewButton.setToolTipText(this.strings.getString("toolbar.tip.preview"));
        previewButton.setActionCommand("print map preview");
        previewButton.addActionListener(this);
        toolbar.add(previewButton);

        // 'Print' button
        JButton printButton = new JButton(new ImageIcon("images/print.gif"));
        printButton.setToolTipText(this.strings.getString("toolbar.tip.print"));
        printButton.setActionCommand("print map");
        printButton.addActionListener(this);
        toolbar.add(printButton);

        // separator
        toolbar.addSeparator();

        // 'Transfert' button :
        JButton transfertButton = new JButton(new ImageIcon("images/reload_page.png"));
        
        // Falls back to a built-in French text when the language file lacks this key.
        transfertButton.setToolTipText(this.strings.getStringOrDefault("menu.util.transfert", "Transf\u00e9rer des Projets du Pocket PC..."));
        transfertButton.setActionCommand("agi transfert");
        transfertButton.addActionListener(this);
        toolbar.add(transfertButton);

        // 'Convert Raster' button
        JButton convertRasterButton = new JButton(new ImageIcon("images/actsync.gif"));
        convertRasterButton.setToolTipText(this.strings.getString("menu.util.convert"));
        convertRasterButton.setActionCommand("convert raster");
        convertRasterButton.addActionListener(this);
        toolbar.add(convertRasterButton);

        // 'Convert Raster' button (to gray-scale)
        JButton convertRasterGrayButton = new JButton(new ImageIcon("images/convert_gris.gif"));
        convertRasterGrayButton.setToolTipText(this.strings.getString("menu.util.convert.grey"));
        convertRasterGrayButton.setActionCommand("convert raster gray");
        convertRasterGrayButton.addActionListener(this);
        toolbar.add(convertRasterGrayButton);

        // 'GeoLoc Raster' button
        JButton geoLocButton = new JButton(new ImageIcon("images/raster.gif"));
        geoLocButton.setToolTipText(this.strings.getString("menu.util.geoloc_raster"));
        geoLocButton.setActionCommand("geoloc raster");
        geoLocButton.addActionListener(this);
        toolbar.add(geoLocButton);

        // These debug checks disable the advanced utilities. actionPerformed repeats the same
        // check, so the commands stay blocked even if they arrive by another route.
        if (Settings.debug) {
            geoLocButton.setEnabled(false);
        }

        // 'Editeur Dictionnaire des attributs' button
        JButton attribDicButton = new JButton(new ImageIcon("images/view_choose.gif"));
        attribDicButton.setToolTipText(this.strings.getString("menu.util.attrib_dic_editor"));
        attribDicButton.setActionCommand("attrib_dic_editor");
        attribDicButton.addActionListener(this);
        toolbar.add(attribDicButton);

        if (Settings.debug) {
            attribDicButton.setEnabled(false);
        }

        // 'AGI correct' button
        JButton agiCorrectButton = new JButton(new ImageIcon("images/correct.gif"));
        agiCorrectButton.setToolTipText(this.strings.getString("menu.util.agi_correct"));
        agiCorrectButton.setActionCommand("agi_correct");
        agiCorrectButton.addActionListener(this);
        toolbar.add(agiCorrectButton);

        if (Settings.debug) {
            agiCorrectButton.setEnabled(false);
        }

        // Afficher dans Google Earth
        JButton viewInGoogleEarthButton = new JButton(new ImageIcon("images/kml_ge.png"));
        viewInGoogleEarthButton.setToolTipText("Afficher dans Google Earth");
        viewInGoogleEarthButton.setActionCommand("view_kml");
        viewInGoogleEarthButton.addActionListener(this);
        toolbar.add(viewInGoogleEarthButton);

        if (Settings.debug) {
            viewInGoogleEarthButton.setEnabled(false);
        }

        // Second toolbar
        JToolBar toolbar2 = new JToolBar();
        toolbar2.setFloatable(true);
        toolbarBox.add(toolbar2);

        JButton openAgiButton = new JButton(this.strings.getString("toolbar2.open.agi"));
        openAgiButton.setToolTipText(this.strings.getString("toolbar2.open.agi.tip"));
        openAgiButton.setIcon(new ImageIcon("images/open.gif"));
        openAgiButton.setActionCommand("open agi");
        openAgiButton.addActionListener(this);
        toolbar2.add(openAgiButton);

        JButton openShapefileButton = new JButton(this.strings.getString("toolbar2.open.shp"));
        openShapefileButton.setToolTipText(this.strings.getString("toolbar2.open.shp.tip"));
        openShapefileButton.setIcon(new ImageIcon("images/open.gif"));
        openShapefileButton.setActionCommand("open");
        openShapefileButton.addActionListener(this);
        toolbar2.add(openShapefileButton);

        JButton openRasterButton = new JButton(this.strings.getString("toolbar2.open.raster"));
        openRasterButton.setToolTipText(this.strings.getString("toolbar2.open.raster.tip"));
        openRasterButton.setIcon(new ImageIcon("images/open.gif"));
        openRasterButton.setActionCommand("open raster");
        openRasterButton.addActionListener(this);
        toolbar2.add(openRasterButton);

        // separator
        toolbar2.addSeparator();

        // Starts selected because the canvas below is given a SelectTool, so the button state and
        // the active tool agree at startup.
        JToggleButton selectButton = new JToggleButton(new ImageIcon("images/select_16x16.gif"));
        selectButton.setToolTipText(this.strings.getString("toolbar2.select.tip"));
        selectButton.setActionCommand("select");
        selectButton.addActionListener(this);
        selectButton.setSelected(true);
        toolbar2.add(selectButton);

        JToggleButton centerButton = new JToggleButton(new ImageIcon("images/center_16x16.gif"));
        centerButton.setToolTipText(this.strings.getString("toolbar2.center.tip"));
        centerButton.setActionCommand("center");
        centerButton.addActionListener(this);
        toolbar2.add(centerButton);

        JToggleButton panButton = new JToggleButton(new ImageIcon("images/pan.gif"));
        panButton.setToolTipText(this.strings.getString("toolbar2.pan.tip"));
        panButton.setActionCommand("pan");
        panButton.addActionListener(this);
        toolbar2.add(panButton);

        JToggleButton zoomToolButton = new JToggleButton(new ImageIcon("images/zoomIn.gif"));
        zoomToolButton.setToolTipText(this.strings.getString("toolbar2.zoom.tip"));
        zoomToolButton.setActionCommand("zoomTool");
        zoomToolButton.addActionListener(this);
        toolbar2.add(zoomToolButton);

        JToggleButton measureToolButton = new JToggleButton(new ImageIcon("images/tool_measure.gif"));
        measureToolButton.setToolTipText(this.strings.getString("toolbar2.measure.tip"));
        measureToolButton.setActionCommand("measureTool");
        measureToolButton.addActionListener(this);
        toolbar2.add(measureToolButton);

        JToggleButton moveShpButton = new JToggleButton(new ImageIcon("images/tool_move.gif"));
        moveShpButton.setToolTipText(this.strings.getString("toolbar2.moveShp.tip"));
        moveShpButton.setActionCommand("moveShapeTool");
        moveShpButton.addActionListener(this);
        toolbar2.add(moveShpButton);

        JToggleButton delCoordButton = new JToggleButton(new ImageIcon("images/delete_coord_16x16.gif"));
        delCoordButton.setToolTipText(this.strings.getString("toolbar2.delCoord.tip"));
        delCoordButton.setActionCommand("deleteCoordTool");
        delCoordButton.addActionListener(this);
        toolbar2.add(delCoordButton);

        JToggleButton moveCoordButton = new JToggleButton(new ImageIcon("images/move_coord_16x16.gif"));
        moveCoordButton.setToolTipText(this.strings.getString("toolbar2.moveCoord.tip"));
        moveCoordButton.setActionCommand("moveCoordTool");
        moveCoordButton.addActionListener(this);
        toolbar2.add(moveCoordButton);

        // Only one tool button can be pressed at a time. Pressing one sends its command, and
        // actionPerformed installs the matching tool.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(selectButton);
        buttonGroup.add(centerButton);
        buttonGroup.add(panButton);
        buttonGroup.add(zoomToolButton);
        buttonGroup.add(measureToolButton);
        buttonGroup.add(moveShpButton);
        buttonGroup.add(delCoordButton);
        buttonGroup.add(moveCoordButton);

        // separator
        toolbar2.addSeparator();

        // These are plain buttons, not toggles, so they stay out of the group. Each press changes
        // the scale once.
        JButton zoomInButton = new JButton(new ImageIcon("images/zoom_in_16x16_up.gif"));
        zoomInButton.setPressedIcon(new ImageIcon("images/zoom_in_16x16_down.gif"));
        zoomInButton.setToolTipText(this.strings.getString("toolbar2.zoomin.tip"));
        zoomInButton.setActionCommand("zoomIn");
        zoomInButton.addActionListener(this);
        toolbar2.add(zoomInButton);

        JButton zoomOutButton = new JButton(new ImageIcon("images/zoom_out_16x16_up.gif"));
        zoomOutButton.setPressedIcon(new ImageIcon("images/zoom_out_16x16_down.gif"));
        zoomOutButton.setToolTipText(this.strings.getString("toolbar2.zoomout.tip"));
        zoomOutButton.setActionCommand("zoomOut");
        zoomOutButton.addActionListener(this);
        toolbar2.add(zoomOutButton);

        JButton zoomEqButton = new JButton(new ImageIcon("images/zoom_egal_16x16_up.gif"));
        zoomEqButton.setPressedIcon(new ImageIcon("images/zoom_egal_16x16_down.gif"));
        zoomEqButton.setToolTipText(this.strings.getString("toolbar2.zoomcancel.tip"));
        zoomEqButton.setActionCommand("zoomEq");
        zoomEqButton.addActionListener(this);
        toolbar2.add(zoomEqButton);

        // separator
        toolbar2.addSeparator();

        // 'Supprimer' button
        JButton deleteButton = new JButton(new ImageIcon("images/delete.gif"));
        deleteButton.setToolTipText(this.strings.getString("menu.map.delall"));
        deleteButton.setActionCommand("remove all themes");
        deleteButton.addActionListener(this);
        toolbar2.add(deleteButton);

        // 'Exporter' button
        JButton exportButton = new JButton(new ImageIcon("images/actsync.gif"));
        exportButton.setToolTipText(this.strings.getString("menu.map.export"));
        exportButton.setActionCommand("map export jpeg");
        exportButton.addActionListener(this);
        toolbar2.add(exportButton);

        JTabbedPane leftTabs = new JTabbedPane();

        this.rootNode = new DefaultMutableTreeNode("ArpentGIS");
        Font smallFont = new Font("Tahoma", Font.PLAIN, 10);
        this.tree = new JTree(this.rootNode);
        this.tree.setCellRenderer(new ArpenterTreeCellRenderer(this));
        // Only one row can be selected. highlightChanged relies on this when it selects the row of
        // the object under the cursor.
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.tree.setFont(smallFont);
        // A JTree shows its renderer's tooltips only after it is registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this.tree);
        leftTabs.addTab(this.strings.getString("tabs.data"), new JScrollPane(this.tree));

        this.themePanel = new ThemesPanel(this);
        leftTabs.addTab(this.strings.getString("tabs.themes"), this.themePanel);

        JTabbedPane rightTabs = new JTabbedPane();

        // Map box
        this.mapView = new MapCanvas(this);
        this.mapView.setBackground(Color.white);
        // Registers this object for the canvas's and its view's events, which come back through
        // the listener methods below.
        this.mapView.addListener(this);
        this.mapView.setTool(new SelectTool());
        this.mapView.view.addListener(this);
        rightTabs.addTab(this.strings.getString("tabs.map"), this.mapView);

        this.infoArea = new JTextArea(10, 45);
        this.infoArea.setFont(smallFont);

        // New split panel
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, rightTabs);
        // The data/themes tabs get 10% of any extra width and the map gets the rest.
        splitPane.setResizeWeight(0.1);
        splitPane.setContinuousLayout(false);
        splitPane.setOneTouchExpandable(true);
        this.frame.getContentPane().add(splitPane, BorderLayout.CENTER);

        JComponent statusBar = new JPanel(new GridBagLayout());
        statusBar.setBorder(BorderFactory.createEtchedBorder());

        this.statusLabel = new JLabel(this.strings.getString("status.default"), SwingConstants.LEFT);
        AppUtil.addGridBagComponentDefault(statusBar, this.statusLabel, 1.0, 0, 0, 0, 4, 1);

        // Echelle combo-box
        String[] scaleChoices = new String[]{"-", "1/500", "1/1000", "1/2500", "1/5000",
            "1/10000", "1/25000", "1/50000", "1/100000"};
        this.scaleCombo = new JComboBox(scaleChoices);
        // Index 0 is selected before the listener is added, so setting up the combo fires no scale
        // change.
        this.scaleCombo.setSelectedIndex(0);
        this.scaleCombo.addActionListener(this);
        this.scaleCombo.setActionCommand("scale_choice_list");
        this.scaleCombo.setForeground(Color.darkGray);
        this.scaleCombo.setFont(new Font("Helvetica", Font.BOLD, 11));
        // Nine rows, so every choice shows without scrolling.
        this.scaleCombo.setMaximumRowCount(9);
        AppUtil.addGridBagComponentDefault(statusBar, this.scaleCombo, 0.0, 0, 0, 0, 4, 2);

        this.scaleLabel = new JLabel(this.strings.getString("status.scale"), SwingConstants.CENTER);
        this.scaleLabel.setMinimumSize(new Dimension(56, 13));
        this.scaleLabel.setPreferredSize(new Dimension(56, 13));
        this.scaleLabel.setForeground(Color.darkGray);
        this.scaleLabel.setFont(new Font("Helvetica", Font.BOLD, 11));
        AppUtil.addGridBagComponentDefault(statusBar, this.scaleLabel, 0.0, 0, 0, 0, 4, 3);

        // Echelle
        this.scaleBar = new ScaleLabel();
        AppUtil.addGridBagComponentDefault(statusBar, this.scaleBar, 0.0, 0, 0, 0, 0, 0);

        this.frame.getContentPane().add(statusBar, BorderLayout.SOUTH);

        AppUtil.centerWindow(this.frame);
        this.frame.setVisible(true);

        // maximize (full-screen) the main window
        String maximizeMain = this.getSetting("maximize", "true");
        if (maximizeMain.equals("true")) {
            AppUtil.maximizeFrame(this.frame);
        }
    }

    /**
     * The title is the application name, followed by " - " and Settings.currentFile whenever one
     * is set.
     */
    public void updateTitle() {
        String title = "ArpentGIS-PC - Northwind Devices";

        if (!(Settings.currentFile == null || Settings.currentFile.equals(""))) {
            title += " - " + Settings.currentFile;
        }

        this.frame.setTitle(title);
    }

    /**
     * Sets the GTK look-and-feel and adds it to UIManager's list of installed ones. On systems
     * without it, only a message is printed.
     */
    private void installGtkLookAndFeel() {
        try {
            String lnfClassname = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
            UIManager.setLookAndFeel(lnfClassname);
            UIManager.installLookAndFeel("GTK", lnfClassname);
        } catch (Exception e) {
            System.err.println("Could not install GTK");
        }
    }

    /**
     * Builds three menus: file, map and utilities. Each item goes through addMenuItem, so it uses
     * the same action commands as the toolbar buttons and ends in actionPerformed. Under the debug
     * flag, the advanced utility items and the whole export and import submenus are disabled.
     */
    public void createMenuBar() {

        JMenuBar menuBar = new JMenuBar();
        JMenu menu;

        menu = new JMenu(this.strings.getString("menu.file"));
        menu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(menu);

        this.addMenuItem(menu, this.strings.getString("menu.file.project.new"),
                new ImageIcon("images/new.gif"), "new project", KeyEvent.VK_N);
        this.addMenuItem(menu, this.strings.getString("menu.file.project.config"),
                new ImageIcon("images/config_projet.gif"), "scale & pref", KeyEvent.VK_O);

        menu.add(new JSeparator());

        this.addMenuItem(menu, this.strings.getString("menu.file.open.agi"),
                new ImageIcon("images/open.gif"), "open agi", KeyEvent.VK_O);
        this.addMenuItem(menu, this.strings.getString("menu.file.open.raster"),
                new ImageIcon("images/open.gif"), "open raster", KeyEvent.VK_R);
        // Passing -1 tells addMenuItem to set no mnemonic.
        this.addMenuItem(menu, this.strings.getString("menu.file.saveas"),
                new ImageIcon("images/save.gif"), "save as", -1);
        menu.add(new JSeparator());

        this.addMenuItem(menu, this.strings.getString("menu.file.preview"),
                new ImageIcon("images/print_preview.gif"), "print map preview", KeyEvent.VK_P);

        this.addMenuItem(menu, this.strings.getString("menu.file.print"),
                new ImageIcon("images/print.gif"), "print map", KeyEvent.VK_I);

        menu.add(new JSeparator());

        JMenu submenu = new JMenu(this.strings.getString("menu.export"));
        submenu.setIcon(new ImageIcon("images/save.gif"));
        submenu.setMnemonic(KeyEvent.VK_E);
        menu.add(submenu);

        this.addMenuItem(submenu, this.strings.getString("menu.export.shp"),
                new ImageIcon("images/save.gif"), "export SHP", KeyEvent.VK_H);

        this.addMenuItem(submenu, this.strings.getString("menu.export.dxf"),
                new ImageIcon("images/save.gif"), "export DXF", KeyEvent.VK_D);

        this.addMenuItem(submenu, this.strings.getString("menu.export.text1"),
                new ImageIcon("images/save.gif"), "export text1", KeyEvent.VK_C);
        this.addMenuItem(submenu, this.strings.getString("menu.export.text2"),
                new ImageIcon("images/save.gif"), "export text2", KeyEvent.VK_T);
        this.addMenuItem(submenu, "KML (Google Earth TM)",
                new ImageIcon("images/save.gif"), "export kml", KeyEvent.VK_K);
        this.addMenuItem(submenu, "MapInfo (MIF/MID)",
                new ImageIcon("images/save.gif"), "export mapinfo", KeyEvent.VK_M);

        JMenu menu_import = new JMenu(this.strings.getString("menu.import"));
        menu_import.setIcon(new ImageIcon("images/open.gif"));
        menu.add(menu_import);

        this.addMenuItem(menu_import, this.strings.getString("menu.file.open.shp"),
                new ImageIcon("images/open.gif"), "open", KeyEvent.VK_H);

        this.addMenuItem(menu_import, this.strings.getString("menu.import.mapsource"),
                new ImageIcon("images/open.gif"), "import mapsource", KeyEvent.VK_M);

        this.addMenuItem(menu_import, this.strings.getString("menu.import.dxf"),
                new ImageIcon("images/open.gif"), "import DXF", KeyEvent.VK_X);

        this.addMenuItem(menu_import, this.strings.getStringOrDefault("menu.import.mapinfo", "MapInfo MIF/MID"),
                new ImageIcon("images/open.gif"), "import mapinfo", KeyEvent.VK_I);

        // Convert points
        this.addMenuItem(menu_import, this.strings.getString("menu.util.convert.points"),
                new ImageIcon("images/open.gif"), "convert points", KeyEvent.VK_P);

        menu.add(new JSeparator());

        this.addMenuItem(menu, this.strings.getString("menu.config"),
                new ImageIcon("images/config_projet.gif"), "config", KeyEvent.VK_O);

        menu.add(new JSeparator());

        this.addMenuItem(menu, this.strings.getString("menu.about"),
                new ImageIcon("images/about.gif"), "about", KeyEvent.VK_A);

        menu.add(new JSeparator());

        this.addMenuItem(menu, this.strings.getString("menu.exit"),
                new ImageIcon("images/exit.gif"), "exit", KeyEvent.VK_W);

        menu = new JMenu(this.strings.getString("menu.map"));
        menu.setMnemonic(KeyEvent.VK_C);
        menuBar.add(menu);

        this.addMenuItem(menu, this.strings.getString("menu.map.zoom.in"), new ImageIcon("images/zoom_in_16x16_up.gif"),
                "zoomIn", KeyEvent.VK_M);
        this.addMenuItem(menu, this.strings.getString("menu.map.zoom.out"), new ImageIcon("images/zoom_out_16x16_up.gif"),
                "zoomOut", KeyEvent.VK_O);
        this.addMenuItem(menu, this.strings.getString("menu.map.zoom.cancel"), new ImageIcon("images/zoom_egal_16x16_up.gif"),
                "zoomEq", KeyEvent.VK_A);

        menu.add(new JSeparator());

        this.addMenuItem(menu, this.strings.getString("menu.map.digitize"),
                new ImageIcon("images/point_16x16.gif"), "digitize", KeyEvent.VK_G);

        this.addMenuItem(menu, this.strings.getString("menu.map.show"),
                new ImageIcon("images/tool_visible.gif"), "show/mask objects", KeyEvent.VK_S);

        this.addMenuItem(menu, this.strings.getString("menu.map.delall"),
                new ImageIcon("images/delete.gif"), "remove all themes", KeyEvent.VK_F);

        menu.add(new JSeparator());

        this.addMenuItem(menu, this.strings.getString("menu.map.export"), new ImageIcon("images/actsync.gif"),
                "map export jpeg", KeyEvent.VK_E);

        menu = new JMenu(this.strings.getString("menu.util"));
        menu.setMnemonic(KeyEvent.VK_U);
        menuBar.add(menu);

        // Transfert PocketPC :
        this.addMenuItem(menu, this.strings.getStringOrDefault("menu.util.transfert", "Transf\u00e9rer des Projets du Pocket PC..."),
                new ImageIcon("images/reload_page.png"), "agi transfert", KeyEvent.VK_T);

        menu.add(new JSeparator());

        this.addMenuItem(menu, this.strings.getString("menu.util.convert"),
                new ImageIcon("images/actsync.gif"), "convert raster", KeyEvent.VK_C);
        this.addMenuItem(menu, this.strings.getString("menu.util.convert.grey"),
                new ImageIcon("images/convert_gris.gif"), "convert raster gray", KeyEvent.VK_G);

        // separator
        menu.add(new JSeparator());

        // These items are kept in variables only so that the debug block below can disable them.
        JMenuItem geolocItem = this.addMenuItem(menu, this.strings.getString("menu.util.geoloc_raster"),
                new ImageIcon("images/raster.gif"), "geoloc raster", KeyEvent.VK_R);

        JMenuItem dictItem = this.addMenuItem(menu, this.strings.getString("menu.util.attrib_dic_editor"),
                new ImageIcon("images/view_choose.gif"), "attrib_dic_editor", KeyEvent.VK_N);

        JMenuItem correctItem = this.addMenuItem(menu, this.strings.getString("menu.util.agi_correct"),
                new ImageIcon("images/correct.gif"), "agi_correct", KeyEvent.VK_A);

        JMenuItem kmlViewItem = this.addMenuItem(menu, "Afficher dans Google Earth",
                new ImageIcon("images/kml_ge.png"), "view_kml", KeyEvent.VK_E);

        //  separator
        menu.add(new JSeparator());
        
        JMenuItem stat1Item = this.addMenuItem(menu, this.strings.getString("menu.util.stats_agi_1"),
                new ImageIcon("images/view_text.gif"), "statsAGI1", KeyEvent.VK_S);

        JMenuItem stat2Item = this.addMenuItem(menu, this.strings.getString("menu.util.stats_agi_2"),
                new ImageIcon("images/view_text.gif"), "statsAGI2", KeyEvent.VK_I);
        
        if (Settings.debug) {
            geolocItem.setEnabled(false);
            dictItem.setEnabled(false);
            correctItem.setEnabled(false);
            kmlViewItem.setEnabled(false);
            
            // Disabling a submenu makes its items unreachable from the menu as well.
            submenu.setEnabled(false);
            menu_import.setEnabled(false);

            stat1Item.setEnabled(false);
            stat2Item.setEnabled(false);
        }

        this.frame.setJMenuBar(menuBar);
    }

    /**
     * Creates an item that sends the given command to actionPerformed. A mnemonic of -1 means none
     * is set. The item is returned so that callers can disable it later.
     */
    private JMenuItem addMenuItem(JMenu menu, String text, ImageIcon icon, String actionCommand, int mnemonic) {

        JMenuItem item = new JMenuItem(text, icon);
        item.setActionCommand(actionCommand);
        item.addActionListener(this);

        if (mnemonic != -1) {
            item.setMnemonic(mnemonic);
        }

        menu.add(item);
        return item;
    }

    /**
     * Ends the program. A modified project first gets a Yes/No/Cancel prompt; Cancel returns
     * without exiting. The temporary directory is then deleted and the JVM stops.
     */
    public void exitApp() {

        if (this.project.modified) {

            int answer = JOptionPane.showConfirmDialog(this.frame,
                    this.strings.getString("msg.exit.save"), this.strings.getString("msg.exit.save.title"),
                    JOptionPane.YES_NO_CANCEL_OPTION);

            switch (answer) {
                case JOptionPane.YES_OPTION:
                    this.saveAs();
                    // A cancelled save dialog leaves the project modified and stops the exit.
                    if (this.project.modified) {
                        return;
                    }
                    // Blocks until the save started by saveAs has finished writing, so System.exit
                    // does not cut the file short.
                    ExportTask.waitForAgiExport();
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                case JOptionPane.CANCEL_OPTION:
                    return;
            }
        }

        try {
            // A failure to delete the temporary directory is only printed. The exit goes ahead
            // anyway.
            FileUtils.deleteRecursively(new File(Settings.tmpDir));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.exit(0);
    }

    /** Reconstruit le TreeView et le panneau de themes. */
    public void refreshView() {
        // The tree is rebuilt first, then the theme list and then the map, so all three show the
        // same contents of the queue.
        this.rebuildTree();
        this.themePanel.refreshList();
        this.mapView.repaint();
    }

    /** Reconstruit le TreeView. */
    public void rebuildTree() {

        // Keeps the existing model and swaps in a new root, so every earlier node is dropped.
        // Expanded rows and the selection are lost on each call.
        DefaultTreeModel model = (DefaultTreeModel) this.tree.getModel();
        this.rootNode = new DefaultMutableTreeNode("ArpentGIS");
        model.setRoot(this.rootNode);
        int objectCounter = 0;

        // Walks the queue in order. Each layer becomes a numbered node, "label + (i+1) + type",
        // with name, type, file and one child per object below it.
        for (int i = 0; i < this.themes.getCount(); i++) {

            Theme theme = ((LayerEntry) this.themes.get(i)).theme;
            // The code returned here, 0 to 3, picks the type texts below. Any other value leaves
            // both texts empty.
            int themeType = ThemeKind.classify(theme);

            // 0: points, 1: lignes, 2: surfaces, 3: raster
            String typeStr = "";
            String typeLongStr = "";
            if (themeType == 0) {
                typeStr = this.strings.getString("tree.theme.type.point");
                typeLongStr = this.strings.getString("tree.obj.point");
            } else if (themeType == 1) {
                typeStr = this.strings.getString("tree.theme.type.line");
                typeLongStr = this.strings.getString("tree.obj.line");
            } else if (themeType == 2) {
                typeStr = this.strings.getString("tree.theme.type.area");
                typeLongStr = this.strings.getString("tree.obj.area");
            } else if (themeType == 3) {
                typeStr = this.strings.getString("tree.theme.type.raster");
                typeLongStr = this.strings.getString("tree.obj.raster");
            }

            String layerTitle = this.strings.getString("tree.theme.label") + (i + 1) + typeStr;

            if (theme != null && theme.name != null && !(theme.name.trim().equals(""))) {
                String shortName = theme.name;
                // Keeps only the part after the last "/". "maps/parcels" becomes "parcels", and a
                // name without "/" stays whole because lastIndexOf gives -1.
                shortName = shortName.substring(shortName.lastIndexOf("/") + 1, shortName.length());
                layerTitle = this.strings.getString("tree.theme.label") + (i + 1) + " \'" + shortName + "\'" + typeStr;
            }

            DefaultMutableTreeNode layerNode = new DefaultMutableTreeNode(layerTitle);
            this.rootNode.add(layerNode);

            // create theme name node
            if (themeType != 3) {
                String themeName = theme.name;
                themeName = themeName.substring(themeName.lastIndexOf("/") + 1, themeName.length());
                layerNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.name") + themeName));
            }

            if (themeType == 0) {
                layerNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.type.point.label")));
            } else if (themeType == 1) {
                layerNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.type.line.label")));
            } else if (themeType == 2) {
                layerNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.type.area.label")));
            } else if (themeType == 3) {
                layerNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.type.raster.label")));
            }

            File currentThemeFile = ((LayerEntry) this.themes.get(i)).file;
            // Files are shown by their path string, and a layer without a file shows "-".
            String themeFileName = currentThemeFile + "";
            if (currentThemeFile == null) {
                themeFileName = "-";
            }
            layerNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.file") + themeFileName));

            // A layer without a theme still gets its title, type and file rows, but no objects,
            // and objectCounter does not move for it.
            if (theme == null) {
                continue;
            }
            Layer source = theme.layer;

            // recuperation des attributs :
            Attribute[] attributes = this.themes.getAttributes(theme);

            // Asks the layer for the indices inside its own bounds. Each returned index becomes
            // one object node in this layer.
            int[] indexes = source.getIndices(source.getBounds(), 0);

            for (int j = 0; j < indexes.length; j++) {
                // Keeps counting across layers instead of restarting at 1. The third layer's first
                // object can therefore be number 14. findObjectsAt counts the same way, and
                // highlightChanged depends on that.
                objectCounter++;
                String dispNameStr = typeLongStr + objectCounter;

                if (attributes != null) {
                    // The first attribute named "Name" or "nom", in any case, adds the object's
                    // value in quotes. Without one, the label is just the type text and the
                    // number.
                    for (int k = 0; k < attributes.length; k++) {
                        Attribute currentAttribute = attributes[k];
                        if (currentAttribute.getName().equalsIgnoreCase("Name")) {
                            dispNameStr = typeLongStr + objectCounter + " \'" + currentAttribute.getLabel(indexes[j]) + "\'";
                            break;
                        } else if (currentAttribute.getName().equalsIgnoreCase("nom")) {
                            dispNameStr = typeLongStr + objectCounter + " \'" + currentAttribute.getLabel(indexes[j]) + "\'";
                            break;
                        }
                    }
                }

                DefaultMutableTreeNode objectNode = new DefaultMutableTreeNode(dispNameStr);

                layerNode.add(objectNode);

                // Only sources that return a Geometry per index get detail rows. Other sources
                // list bare object names.
                if (source instanceof IndexedShapeSource) {

                    Geometry geoShape = ((IndexedShapeSource) source).getGeometry(indexes[j]);

                    log("  geoShp class : " + geoShape.getClass());
                    log("  geoShp getNumParts() : " + geoShape.getNumParts());

                    if (geoShape instanceof Polyline) {
                        objectNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.pos") + ((Polyline) geoShape).numPoints));
                        objectNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.length") + AppUtil.roundTo2Places(((Polyline) geoShape).getLength()) + " m"));
                    } else if (geoShape instanceof GeoPolygon) {
                        objectNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.pos") + ((GeoPolygon) geoShape).numPoints));
                        objectNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.perimeter")
                                + AppUtil.roundTo2Places(((GeoPolygon) geoShape).getLength()) + " m"));

                        objectNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.area")
                                + AppUtil.roundTo2Places(Math.abs(geoShape.getArea())) + " m2"));

                        // One hectare is 10,000 m², so the area is multiplied by 0.0001. For
                        // example, 25,000 m² shows as 2.5 hectares.
                        objectNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.area")
                                + AppUtil.roundTo4Places(Math.abs(geoShape.getArea()) * 0.0001) + " hectares"));

                        // The uncertainty rows are added only while Settings.showUncertainty is set.
                        if (Settings.showUncertainty) {
                            // The absolute figure is 1.25 times the perimeter divided by 10,000,
                            // capped at 1 ha. The relative one is the same product over the area,
                            // as a percentage. A 400 m perimeter around 10,000 m² gives 0.05 ha
                            // and 5%.
                            double incAbs = (1.25 * ((GeoPolygon) geoShape).getLength())/10000;
                            if (incAbs > 1) {
                                incAbs = 1;
                            }
                            objectNode.add(new DefaultMutableTreeNode("Incertitude absolue: " + AppUtil.roundTo3Places(incAbs) + " ha"));

                            double incRel = 1.25 * ((GeoPolygon) geoShape).getLength() / Math.abs(geoShape.getArea()) * 100;
                            objectNode.add(new DefaultMutableTreeNode("Incertitude relative: " + AppUtil.roundTo2Places(incRel) + " %"));
                        }

                    } else if (geoShape instanceof GeoPoint) {

                        objectNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.x") + ((GeoPoint) geoShape).getX()));
                        objectNode.add(new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.y") + ((GeoPoint) geoShape).getY()));

                        // Altitudes are matched by exact equality of x and y, not by tolerance. A
                        // z of -1 is skipped. A point found in both this list and extraPoints gets
                        // one altitude row from each.
                        if (PointZ.allPoints != null) {
                            Enumeration altitudePoints = PointZ.allPoints.elements();

                            while (altitudePoints.hasMoreElements()) {
                                PointZ ptAlt = (PointZ) altitudePoints.nextElement();
                                if ((ptAlt.x == ((GeoPoint) geoShape).getX()) && (ptAlt.y == ((GeoPoint) geoShape).getY())) {
                                    if (ptAlt.z != -1) {
                                        objectNode.add(new DefaultMutableTreeNode("Alt. : " + ptAlt.z));
                                    }
                                }
                            }
                        }
                        
                        if (Arpenter.extraPoints != null) {
                            Enumeration altitudePoints = Arpenter.extraPoints.elements();

                            while (altitudePoints.hasMoreElements()) {
                                PointZ ptAlt = (PointZ) altitudePoints.nextElement();
                                if ((ptAlt.x == ((GeoPoint) geoShape).getX()) && (ptAlt.y == ((GeoPoint) geoShape).getY())) {
                                    if (ptAlt.z != -1) {
                                        objectNode.add(new DefaultMutableTreeNode("Alt. : " + ptAlt.z));
                                    }
                                }
                            }
                        }

                    }

                    // read attributes
                    if (attributes != null) {
                        DefaultMutableTreeNode objectAttributes = new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.attrib"));
                        objectNode.add(objectAttributes);

                        for (int k = 0; k < attributes.length; k++) {

                            Attribute currentAttribute = attributes[k];
                            log("GeoData : " + currentAttribute.getName());
                            log("GeoData size : " + currentAttribute.count());

                            // Attributes named exactly Length, Surface, Longueur, Perimetre,
                            // OffsetType or "Offset Type" are left out of the list. The case must
                            // match exactly for a name to be left out.
                            if (!(currentAttribute.getName().equals("Length") || currentAttribute.getName().equals("Surface")
                                    || currentAttribute.getName().equals("Longueur") || currentAttribute.getName().equals("Perimetre"))
                                    && !(currentAttribute.getName().equals("OffsetType") || currentAttribute.getName().equals("Offset Type"))) {
                                objectAttributes.add(new DefaultMutableTreeNode("" + currentAttribute.getName() + " : " + currentAttribute.getLabel(indexes[j])));
                            }
                        }
                    }

                    // coordinates
                    DefaultMutableTreeNode objectCoords = new DefaultMutableTreeNode(this.strings.getString("tree.theme.obj.coord"));

                    objectNode.add(objectCoords);

                    // Each vertex is formatted in the project's projection, so changing the
                    // projection changes this text on the next rebuild.
                    Enumeration points = geoShape.getPoints().elements();

                    while (points.hasMoreElements()) {

                        GeoPoint p = (GeoPoint) points.nextElement();
                        objectCoords.add(new DefaultMutableTreeNode("("
                                + AppUtil.formatPoint(p, this.project.projection) + ")"));
                    }

                }
            }

        }
        // Opens only the root, so the layers show and their objects stay collapsed.
        this.tree.expandPath(new TreePath(this.rootNode));
    }

    /**
     * Dispatches on the action-command string from buttons, menu items and the scale combo. Each
     * branch opens a dialog, starts an import or export, swaps the map tool or changes the view. A
     * command that matches no branch is ignored.
     */
    public void actionPerformed(ActionEvent evt) {

        String eventString = evt.getActionCommand();

        if (eventString.equals("new project")) {

            // Asks the same question as exitApp. Yes saves first and waits for the write to
            // finish; Cancel keeps the current project.
            if (this.project.modified) {
                int answer = JOptionPane.showConfirmDialog(this.frame,
                        this.strings.getString("msg.project.new.modif"),
                        this.strings.getString("msg.project.new.modif.title"),
                        JOptionPane.YES_NO_CANCEL_OPTION);

                switch (answer) {
                    case JOptionPane.YES_OPTION:
                        this.saveAs();
                        // A cancelled save dialog leaves the project modified and keeps it.
                        if (this.project.modified) {
                            return;
                        }
                        ExportTask.waitForAgiExport();
                        break;
                    case JOptionPane.NO_OPTION:
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        return;
                }
            }

            // Supprimer anciennes donnees :
            this.themes.clearAll();
            Arpenter.extraPoints.clear();


            // initialiser un nouveau projet
            Settings.currentFile = null;
            // The fixed name is set after initDefaults, so it overrides whatever name that call
            // leaves.
            this.project.initDefaults();

            this.project.name = "Projet ArpentGIS-PC";

            this.refreshView();
            this.updateTitle();

        } else if (eventString.equals("open project")) {

            ProjectIO.open(this);

        } else if (eventString.equals("save project")) {

            ProjectIO.save(this, false);

        } else if (eventString.equals("save project as")) {

            ProjectIO.save(this, true);

        } else if (eventString.equals("export SHP")) {

            // Each export asks for a directory or a file first. A null result, from a cancelled
            // chooser, starts nothing.
            File currentDir = ExportTask.chooseExportDirectory(this);
            if (currentDir != null) {
                ShpExporter.export(this, currentDir.toString());
            }

        } else if (eventString.equals("export DXF")) {

            File outputFile = ExportTask.chooseExportFile(this);

            if (outputFile != null) {
                ExportTask.startDxfExport(this, outputFile);
            }

        } else if (eventString.equals("export text1")) {
            File currentDir = ExportTask.chooseExportDirectory(this);

            if (currentDir != null) {
                ExportTask.startGpsExport(this, currentDir);
            }

        } else if (eventString.equals("export text2")) {
            new AsciiExportDialog(this);

        } else if (eventString.equals("export kml")) {

            File currentDir = ExportTask.chooseExportDirectory(this);

            if (currentDir != null) {
                ExportTask.startKmlExport(this, currentDir);
            }

        } else if (eventString.equals("export mapinfo")) {

            File currentDir = ExportTask.chooseExportDirectory(this);
            if (currentDir != null) {
                ExportTask.startMifExport(this, currentDir);
            }

            
        } else if (eventString.equals("export agi")) {
            // export to AGI
            File outputFile = ExportTask.chooseExportFile(this);

            if (outputFile != null) {
                ExportTask.startAgiExport(this, outputFile);
            }

        } else if (eventString.equals("import mapsource")) {
            GpsDxfImporter.importGpsFile(this);

        } else if (eventString.equals("import DXF")) {

            GpsDxfImporter.importDxfFile(this);

        } else if (eventString.equals("import mapinfo")) {

            MifImporter.importMifFile(this);
            
        } else if (eventString.equals("config")) {
            new ConfigDialog(this);

        } else if (eventString.equals("open")) {

            this.openShapefile();

        } else if (eventString.equals("open agi")) {

            // open AGI
            ProjectIO.openAgi(this);

        } else if (eventString.equals("open raster")) {

            ImageLoader rasterOpener = new ImageLoader(this);
            // Returns false when the user cancels, in which case nothing is added.
            boolean imageChosen = rasterOpener.chooseImage();

            if (imageChosen) {
                RasterInfo info = new RasterInfo();
                info.image = rasterOpener.image;
                info.metadata = rasterOpener.worldBounds;
                info.worldFile = rasterOpener.imageFile;

                // Added directly to the queue's tasks vector, not through add, with the RasterInfo
                // attached as its parent.
                LayerEntry item = new LayerEntry(null, null, rasterOpener.imageFile);
                item.parent = info;

                this.themes.tasks.addElement(item);
                // Part of the loaded data, so "zoom cancel" shows it.
                this.mapView.envelope.include(info.metadata);
                this.refreshView();

            }

        } else if (eventString.equals("save")) {

            // With a known file, it saves there without asking and clears the modified flag.
            // Otherwise it behaves like "save as".
            if (Settings.currentFile != null) {
                ExportTask.startAgiExport(this, Settings.currentFile);
                this.project.modified = false;

            } else {
                this.saveAs();
            }

        } else if (eventString.equals("save as")) {
            this.saveAs();

        } else if (eventString.equals("agi transfert")) {
            
            try{
                // Runs an executable from a folder under the working directory. If the program
                // cannot be started, the stack trace is printed.
                String szFilePath = new File(".", "ArpentGIS_Transfert\\ArpentGIS Transfert.exe").getAbsolutePath();

                Runtime.getRuntime().exec(new String[] { szFilePath });

            } catch (IOException e) {
                e.printStackTrace();
            }
            
        } else if (eventString.equals("convert raster")) {

            new ImageConverter(this).chooseAndConvert(false);

        } else if (eventString.equals("convert raster gray")) {

            new ImageConverter(this).chooseAndConvert(true);

        } else if (eventString.equals("geoloc raster")) {

            if (Settings.debug) {
                return;
            }

            new GeoRasterDialog(this);

        } else if (eventString.equals("attrib_dic_editor")) {

            if (Settings.debug) {
                return;
            }

            new AttribDictionaryEditor(this);

        } else if (eventString.equals("agi_correct")) {

            if (Settings.debug) {
                return;
            }

            new AgiCorrectDialog(this);

        } else if (eventString.equals("view_kml")) {

            if (Settings.debug) {
                return;
            }

            // Writes a KML file with a millisecond-timestamp name into a tmp folder under the
            // export directory, then hands the path to the explorer command. Any IOException is
            // dropped silently.
            try {
                File outDir = new File(Settings.exportDir + File.separator + "tmp");
                AppUtil.ensureDirectory(outDir);
                File outputFile = new File(outDir, "KML_" + System.currentTimeMillis() + ".kml");

                ExportTask.startKmlExport(this, outputFile);
                String[] command = { "explorer", outputFile.getAbsolutePath() };

                Runtime.getRuntime().exec(command);
                System.out.println("END COMMAND");
            } catch (IOException ex) {
            }

        } else if (eventString.equals("statsAGI1")) {

            if (Settings.debug) {
                return;
            }

            new AgiAnalyserFrame(this, 1);

        } else if (eventString.equals("statsAGI2")) {

            if (Settings.debug) {
                return;
            }

            new AgiAnalyserFrame(this, 2);

        } else if (eventString.equals("convert points")) {

            new ConvertPointsDialog(this);

        } else if (eventString.equals("select")) {

            // Each tool command installs a new tool object, so nothing carries over from a
            // previous use. The repaint clears what the old tool drew.
            this.mapView.setTool(new SelectTool());
            this.mapView.repaint();

        } else if (eventString.equals("center")) {

            this.mapView.setTool(new HandTool());
            this.mapView.repaint();

        } else if (eventString.equals("pan")) {

            this.mapView.setTool(new PanTool());
            this.mapView.repaint();

        } else if (eventString.equals("zoomTool")) {

            this.mapView.setTool(new ZoomTool());
            this.mapView.repaint();

        } else if (eventString.equals("measureTool")) {

            this.mapView.setTool(new MeasureTool());
            this.mapView.repaint();

        } else if (eventString.equals("moveShapeTool")) {

            this.mapView.setTool(new MoveShapeTool());
            this.mapView.repaint();

        } else if (eventString.equals("deleteCoordTool")) {

            this.mapView.setTool(new RemoveCoordTool());
            this.mapView.repaint();

        } else if (eventString.equals("moveCoordTool")) {

            this.mapView.setTool(new MoveCoordTool());
            this.mapView.repaint();

        } else if (eventString.equals("zoomIn")) {
            log("current zoom: " + this.mapView.getScale());
            // Raises the scale by a tenth, for example from 2.0 to 2.2. A following zoomOut lowers
            // it by a tenth of the new value, giving 1.98, not 2.0.
            this.mapView.setScale(this.mapView.getScale() + ((this.mapView.getScale() * 10) / 100));

        } else if (eventString.equals("zoomOut")) {
            log("current zoom: " + this.mapView.getScale());

            this.mapView.setScale(this.mapView.getScale() - ((this.mapView.getScale() * 10) / 100));

        } else if (eventString.equals("zoomEq")) {

            // Refits the view to the full extent of the loaded data.
            this.mapView.recomputeScale(false);

        } else if (eventString.equals("digitize")) {

            Envelope extent = this.mapView.envelope;

            // An envelope with zero width and zero height means nothing is loaded. Digitizing then
            // only shows a notice.
            if (extent.width == 0 && extent.height == 0) {
                JOptionPane.showMessageDialog(this.frame, "Des objets (Points, Lignes, Surfaces) doivent \u00eatre ouverts sur la carte avant de pouvoir digitaliser.",
                        "ArpentGIS", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Created only once. From then on valueChanged treats map clicks as digitizing input.
            if (this.digitizeDialog == null) {
                this.digitizeDialog = new DigitizeDialog(this, this.strings.getString("dialog.digitize.title"));
            }

        } else if (eventString.equals("scale & pref")) {
            // Mode 2 opens the print dialog as the project scale and preferences dialog.
            PrintDialog dialog = new PrintDialog(this, this.strings.getString("dialog.print.map.title"),
                    2);

            if (dialog.result == 0) {

            }

        } else if (eventString.equals("about")) {

            new AboutDialog(this.frame);

        } else if (eventString.equals("exit")) {

            this.exitApp();

        } else if (eventString.equals("refresh tree")) {

            this.refreshView();

        } else if (eventString.equals("show/mask objects")) {

            new ShapesDialog(this);

        } else if (eventString.equals("remove all themes")) {

            int answer = JOptionPane.showConfirmDialog(this.frame,
                    this.strings.getString("msg.del.all"), this.strings.getString("msg.del.all.title"),
                    JOptionPane.YES_NO_OPTION);

            // Only an explicit Yes clears the layers and the extra altitude points.
            if (answer == JOptionPane.YES_OPTION) {
                this.themes.clearAll();

                // Supprimer donnees supplementairs
                Arpenter.extraPoints.clear();

                this.refreshView();
            }

        } else if (eventString.equals("map export jpeg")) {

            new ImageExporter(this).export();

        } else if (eventString.equals("print map")) {
            PrintDialog printDialog = new PrintDialog(this,
                    this.strings.getString("dialog.print.opt.title"), 0);

            // A result of 0 means the dialog was confirmed. mapSelected decides whether only the
            // map is printed.
            if (printDialog.result == 0) {
                if (Settings.debug) {
                    JOptionPane.showMessageDialog(this.frame, this.strings.getString("dialog.print.msg.trial"),
                            "ArpentGIS-PC", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                MapPrintPreview job = new MapPrintPreview();
                job.setArpenter(this);
                job.mapOnly = printDialog.mapSelected;
                job.printMap();
            }

        } else if (eventString.equals("print map preview")) {
            PrintDialog printDialog = new PrintDialog(this,
                    this.strings.getString("dialog.print.preview.title"), 1);

            if (printDialog.result == 0) {
                MapPrintPreview job = new MapPrintPreview();
                job.setArpenter(this);
                job.mapOnly = printDialog.mapSelected;
                job.showPreviewDialog();
            }

        } else if (eventString.equals("scale_choice_list")) {
            // Index 0 carries no scale. This return also absorbs the event fired when onSelect
            // resets the combo to 0.
            if (this.scaleCombo.getSelectedIndex() == 0) {
                return;
            }

            int[] scales = {-1, 500, 1000, 2500, 5000, 10000, 25000, 50000, 100000};

            // Integer division turns the chosen denominator into hundreds: 1/2500 gives 25 and
            // 1/1000 gives 10.
            double scaleInHundreds = scales[this.scaleCombo.getSelectedIndex()] / 100;

            int canvasWidth = this.mapView.getWidth();

            // 28.3464... = 72 / 2.54 (points par cm)
            double wMap = (canvasWidth) / 28.346456692913385;
            // Divides the canvas width in pixels by 28.35 pixels per centimetre, then multiplies
            // by hundreds. At 1/1000, one centimetre is 10 m, so an 800-pixel canvas, about 28.2
            // cm, gives a new width of about 282 m.
            wMap *= scaleInHundreds;

            MapView view = this.mapView.view;
            Envelope viewportExtent = view.getViewport();

            // Scales the viewport by the ratio of the new width to the current one and shifts its
            // corner by half the lost width and height. A 1000-unit-wide view going to 282 units
            // moves x by 359, so the centre stays put.
            double ratio = wMap / viewportExtent.width;
            double multiplier = 1;

            double newWidth = viewportExtent.width - viewportExtent.width * ratio * multiplier;
            double newHeight = viewportExtent.height - viewportExtent.height * ratio * multiplier;
            viewportExtent.set(viewportExtent.x + newWidth / 2,
                    viewportExtent.y + newHeight / 2,
                    viewportExtent.width * ratio * multiplier,
                    viewportExtent.height * ratio * multiplier);

            view.setViewport(viewportExtent);

        } else if (eventString.equals("test")) {
            // Shrinks the canvas's viewSize, repaints, and runs the exporter's test routine.
            this.mapView.viewSize = new Rectangle(0, 0, 10, 10);
            this.mapView.repaint();

            ShpExporter.runTest();
        }
    }

    /**
     * Asks for a file, adds ".agi" when the name lacks it, records the file as current, starts the
     * write and clears the modified flag. Callers detect a cancel by checking that flag, which
     * cancel leaves set.
     */
    public void saveAs() {

        JFileChooser chooser = new JFileChooser(new File(Settings.relativeDir));

        chooser.setDialogTitle(this.strings.getString("dialog.saveas.title"));

        switch (chooser.showSaveDialog(this.frame)) {
            case JFileChooser.APPROVE_OPTION:
                File choice = chooser.getSelectedFile();
                // Checked without regard to case: "site.AGI" stays as it is, and "site" becomes
                // "site.agi".
                if (!choice.getName().toLowerCase().endsWith(".agi")) {
                    choice = new File(choice.getAbsolutePath() + ".agi");
                }

                // Set before the write starts, so the title and later saves use the new file.
                Settings.currentFile = choice;
                ExportTask.startAgiExport(this, choice);
                this.project.modified = false;
                break;

            case JFileChooser.CANCEL_OPTION:
                break;
        }
        // Runs even on cancel. The title then simply shows the unchanged current file.
        this.updateTitle();

    }

    /**
     * Selects, in the tree, the line or polygon found at the map's highlight position, and writes
     * its length or area to the status bar. Points and empty spots change nothing.
     */
    public void highlightChanged(RefreshEvent event) {
        log("highlightChanged EVENT - " + event + " - " + event.index);

        // An index of -1 means no highlight.
        if (event.index == -1) {
            return;
        }

        double[] position = this.mapView.getHighlightCoords();
        Object[] objs = this.findObjectsAt(new GeoPoint(position));
        if (!(objs[0] instanceof Geometry)) {
            return;
        }

        // getNextMatch searches only the rows shown, so the theme rows are opened first.
        for (int i = 0; i < this.rootNode.getChildCount(); i++) {
            this.tree.expandPath(new TreePath(((DefaultMutableTreeNode) this.rootNode.getChildAt(i)).getPath()));
        }
        // select the matching object in the tree and show its size in the status bar
        if (objs[0] instanceof Polyline) {
            // Searches from row 0 for the first visible row that starts with the type text and the
            // object number. That number is the third element from findObjectsAt, so it matches
            // the numbering rebuildTree uses.
            TreePath nextMatch = this.tree.getNextMatch(this.strings.getString("tree.obj.line") + objs[2],
                    0, Position.Bias.Forward);
            this.tree.getSelectionModel().setSelectionPath(nextMatch);
            this.statusLabel.setText(this.strings.getString("tree.obj.line") + objs[2] + " ("
                    + AppUtil.roundTo2Places(Math.abs(((Polyline) objs[0]).getLength())) + "m)");
        } else if (objs[0] instanceof GeoPolygon) {
            TreePath nextMatch = this.tree.getNextMatch(this.strings.getString("tree.obj.area") + objs[2],
                    0, Position.Bias.Forward);
            this.tree.getSelectionModel().setSelectionPath(nextMatch);
            this.statusLabel.setText(this.strings.getString("tree.obj.area") + objs[2] + " ("
                    + AppUtil.roundTo2Places(Math.abs(((GeoPolygon) objs[0]).getArea())) + " m2)");
        }
    }

    /**
     * Handles a map click. The status bar always shows the coordinate in the project projection.
     * While the digitize dialog exists, the click adds to a feature and returns. Otherwise, with
     * the select tool, the clicked object's info dialog opens.
     */
    public void valueChanged(ValueEvent evt) {

        GeoPoint coord = evt.value;

        this.statusLabel.setText(this.strings.getString("msg.status.click.map")
                + AppUtil.formatPoint(coord, this.project.projection)
                + " (" + this.project.projection.getName() + ")");

        if (this.digitizeDialog != null) {
            switch (this.drawMode) {
                case 0: {
                    // The id is taken and the counter advanced in one step, so consecutive points
                    // get 1, 2, 3 and so on.
                    int pointId = this.pointCounter++;
                    GeoPoint newPoint = new GeoPoint(pointId, coord.x, coord.y);
                    new FeatureAdder(this).addPoint(newPoint, this.digitizeDialog.getFeatureName());
                    break;
                }
                case 1:
                case 2:
                    // a second click within 200 ms closes the shape
                    if (System.currentTimeMillis() - this.lastClickTime < 200) {
                        // The quick second click only closes the shape; its own coordinate is not
                        // added. The points collected by the earlier clicks are passed on with the
                        // current draw mode and feature name.
                        new FeatureAdder(this).addShapes(this.drawMode, this.pointCounter++, this.pendingPoints,
                                this.digitizeDialog.getFeatureName());
                        this.pendingPoints = null;

                    } else {
                        if (this.pendingPoints == null) {
                            this.pendingPoints = new Vector();
                        }
                        // A slow click adds a vertex, and the repaint lets the canvas draw the
                        // shape so far.
                        this.pendingPoints.addElement(coord);
                        this.mapView.repaint();
                    }
                    break;
            }
            // Recorded after every digitizing click, so the next click's gap is measured from this
            // one.
            this.lastClickTime = System.currentTimeMillis();
            return;
        }

        // Only the select tool opens the info dialog. Clicks with other tools just update the
        // status bar.
        if (this.mapView.tool instanceof SelectTool) {

            Object[] objs = this.findObjectsAt(coord);
            if (!(objs[0] instanceof Geometry)) {
                return;
            }

            Geometry shape = (Geometry) objs[0];
            Hashtable attributeValues = (Hashtable) objs[1];

            // Shows the found shape with its attribute table as built by fillAttributes.
            new InfoDialog(this, "ArpentGIS-PC" + this.strings.getString("dialog.obj.info.title"), false).showInfo(shape, attributeValues);
        }

    }

    public void componentResized(ComponentEvent event) {
        // onSelect does not read its event, so passing null is enough to refresh the scale texts
        // after a resize.
        this.onSelect((ScaleEvent) null);
    }

    public void componentMoved(ComponentEvent event) {
    }

    public void componentShown(ComponentEvent event) {
    }

    public void componentHidden(ComponentEvent event) {
    }

    /**
     * Finds the object under coord in a fixed priority. First comes the first point within
     * TOLERANCE, then the first line within it, then the smallest-area polygon that contains
     * coord. Null themes are skipped and do not count. Objects of hidden themes are not matched
     * but still advance count, so the third element is the same 1-based number rebuildTree gives
     * the object in the tree. Returns {shape, attribute name-to-value table, Integer}. With no
     * hit, the first element is a plain Object, the table is empty and the number is the total
     * object count, so callers test for Geometry.
     */
    public Object[] findObjectsAt(GeoPoint coord) {

        Object selectedObject = new Object();
        Hashtable attributesTable = new Hashtable();
        int count = 0;
        double smallestArea = -1;
        int bestIndex = -1;
        // Ten times the view's scale, so the search radius follows the zoom. At a scale of 2.5, a
        // point or line must lie within 25 units of the click.
        final double TOLERANCE = 10 * this.mapView.view.scale;

        // find points
        for (int i = 0; i < this.themes.getCount(); i++) {
            Theme theme = ((LayerEntry) this.themes.get(i)).theme;

            if (theme != null) {
                Layer source = theme.layer;

                Attribute[] attributes = this.themes.getAttributes(theme);

                int[] indexes = source.getIndices(source.getBounds(), 0);

                for (int j = 0; j < indexes.length; j++) {
                    count++;
                    if (this.mapView.isThemeVisible(theme)) {
                        if (source instanceof IndexedShapeSource) {
                            Geometry geoShape = ((IndexedShapeSource) source).getGeometry(indexes[j]);
                            if (geoShape instanceof GeoPoint) {
                                // Returns the first point within the radius in queue order, not
                                // the nearest one.
                                if (((GeoPoint) geoShape).distanceTo(coord) < TOLERANCE) {
                                    selectedObject = geoShape;

                                    fillAttributes(attributesTable, attributes, indexes, j);

                                    return new Object[]{selectedObject, attributesTable, new Integer(count)};
                                }
                            }
                        }
                    }
                }
            }
        }

        // find lines
        count = 0;
        // Each pass counts again from 0, so the number returned matches the object's position
        // across all layers, whichever pass finds it.
        for (int i = 0; i < this.themes.getCount(); i++) {
            Theme theme = ((LayerEntry) this.themes.get(i)).theme;

            if (theme != null) {

                Layer source = theme.layer;
                Attribute[] attributes = this.themes.getAttributes(theme);

                int[] indexes = source.getIndices(source.getBounds(), 0);

                for (int j = 0; j < indexes.length; j++) {
                    count++;
                    if (this.mapView.isThemeVisible(theme)) {
                        if (source instanceof IndexedShapeSource) {
                            Geometry geoShape = ((IndexedShapeSource) source).getGeometry(indexes[j]);

                            if (geoShape instanceof Polyline) {
                                // Lines are tried only when no point matched, so a point lying on
                                // a line wins.
                                if (((Polyline) geoShape).isNear(coord, TOLERANCE)) {
                                    fillAttributes(attributesTable, attributes, indexes, j);
                                    return new Object[]{geoShape, attributesTable, new Integer(count)};
                                }
                            }
                        }
                    }
                }

            }
        }

        // find polygons : the smallest one containing the point
        count = 0;
        for (int i = 0; i < this.themes.getCount(); i++) {
            Theme theme = ((LayerEntry) this.themes.get(i)).theme;

            if (theme != null) {
                Layer source = theme.layer;

                Attribute[] attributes = this.themes.getAttributes(theme);

                int[] indexes = source.getIndices(source.getBounds(), 0);

                for (int j = 0; j < indexes.length; j++) {

                    count++;
                    if (!this.mapView.isThemeVisible(theme)) {
                        continue;
                    }

                    if (source instanceof IndexedShapeSource) {
                        Geometry geoShape = ((IndexedShapeSource) source).getGeometry(indexes[j]);

                        // Polylines are left out explicitly here, so only closed areas are tested
                        // for containment.
                        if (geoShape instanceof GeoPolygon && !(geoShape instanceof Polyline) && ((GeoPolygon) geoShape).containsPoint(coord)) {

                            double area = Math.abs(((GeoPolygon) geoShape).getArea());

                            // A smallestArea of -1 means no containing polygon yet. With nested
                            // polygons the inner one wins, and on equal areas the first one found
                            // stays.
                            if (smallestArea == -1 || area < smallestArea) {
                                selectedObject = geoShape;
                                // fillAttributes clears the table each time, so it holds only the
                                // attributes of the smallest polygon found so far.
                                fillAttributes(attributesTable, attributes, indexes, j);
                                bestIndex = count;
                                smallestArea = area;
                            }
                        }
                    }
                }

            }

        }
        // bestIndex is returned instead of count, which has already moved past the winner to the
        // total.
        if (smallestArea != -1) {
            return new Object[]{selectedObject, attributesTable, new Integer(bestIndex)};
        }

        return new Object[]{selectedObject, attributesTable, new Integer(count)};
    }

    /**
     * Replaces the table's contents with the name-to-value pairs of the object at
     * indexes[objIndex]. With null attributes, the table stays empty. When two attributes share a
     * name, the later one wins.
     */
    public static void fillAttributes(Hashtable attrTable, Attribute[] attributes, int[] indexes, int objIndex) {
        attrTable.clear();

        if (attributes != null) {
            for (int k = 0; k < attributes.length; k++) {
                Attribute currAttribute = attributes[k];

                attrTable.put(currAttribute.getName(), currAttribute.getLabel(indexes[objIndex]));
            }
        }
    }

    /**
     * Recomputes both scale texts from the current viewport and canvas size, then sets the combo
     * back to "-" because a zoom may no longer match the chosen scale.
     */
    public void onSelect(ScaleEvent event) {
        Envelope extent = this.mapView.view.getViewport();
        Dimension dimension = this.mapView.getSize();
        double units = extent.width / dimension.width;
        // Ground units per pixel times 150 gives the span of 150 pixels. A 1500-unit view on 750
        // pixels gives 2 units per pixel, shown as "300 m".
        double scale = units * 150;

        if (scale > 20) {
            scale = Math.floor(scale);
            this.scaleBar.setText(((int) scale) + " m");
        } else {
            // Small spans keep two decimals instead of being cut to whole metres: 0.05 units per
            // pixel gives 7.5, shown as "7.5 m".
            scale = units * 150;
            scale = Math.floor(scale * 100) / 100;
            this.scaleBar.setText(scale + " m");
        }

        // coef: rapport pixels -> unites
        int finalScale = (int) (this.mapView.getScaleBarLength() * 28.346456692913385 / this.mapView.metersToPixels(1.0));

        // The ratio is cut to a whole number before it is multiplied by 100, and results of 50,000
        // or more are rounded down to thousands. A ratio of 523 becomes 52,300 and is shown as
        // 1/52000.
        if (finalScale > 0) {
            finalScale = (int) Math.floor(finalScale *100); // precision
            if (finalScale >= 50000) { // send to thousands
                finalScale = (int) Math.floor(finalScale/1000.0)*1000;
            }
            this.scaleLabel.setText("1/" + finalScale);
        } else {
            this.scaleLabel.setText(this.strings.getString("status.scale"));
        }

        // Only changes the combo when it is not already at 0. The event this fires returns at once
        // in actionPerformed.
        if(scaleCombo.getSelectedIndex() != 0)
            scaleCombo.setSelectedIndex(0);

    }

    /**
     * Lets the user pick one or more shapefiles and loads each through loadShapefile, refreshing
     * the view after each one. An IOException skips that file and the loop goes on with the next.
     */
    public void openShapefile() {
        File dir = new File(Settings.shapefileDir);

        JFileChooser chooser = new JFileChooser(dir);
        chooser.setDialogTitle(this.strings.getString("dialog.shp.open.title"));
        // Lets directories through so the user can browse into them, and otherwise keeps names
        // ending in ".shp" in any case.
        chooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String nameLower = f.getName().toLowerCase();
                return nameLower.endsWith(".shp");
            }

            public String getDescription() {
                return "*.shp";
            }
        });
        chooser.setMultiSelectionEnabled(true);

        switch (chooser.showOpenDialog(this.frame)) {
            case JFileChooser.APPROVE_OPTION:
                String chkShapeChoice = this.getSetting("shapeChoice");
                // When the "shapeChoice" setting is "true", one ShapeChoiceDialog opens before any
                // file is loaded.
                if (chkShapeChoice.equals("true")) {
                    new ShapeChoiceDialog(this);
                }
                // Remembers the folder of the first selection. The loop then overwrites it with
                // each file's own folder.
                Settings.shapefileDir = chooser.getSelectedFile().getParent();

                File[] theFiles = chooser.getSelectedFiles();

                for (int k = 0; k < theFiles.length; k++) {
                    File currentFile = theFiles[k];

                    try {
                        // These shared settings record the folder and format of the file being
                        // loaded. After the loop they describe the last file.
                        Settings.relativeDir = currentFile.getParent();
                        Settings.currentFormat = "SHP";
                        String fileName = currentFile.getAbsolutePath();
                        Settings.shapefileDir = currentFile.getParent();
                        // Expects ".shp" in the name, in any case; everything from its last
                        // occurrence on is cut: "/data/Roads.SHP" becomes "/data/Roads". A file
                        // without it is skipped.
                        if (fileName.toLowerCase().lastIndexOf(".shp") == -1) {
                            continue;
                        }
                        fileName = fileName.substring(0, fileName.toLowerCase().lastIndexOf(".shp"));

                        log(fileName);
                        this.loadShapefile(fileName);

                        // Refreshes after each file, so the tree and map update as the files load
                        // one by one.
                        this.refreshView();
                    } catch (IOException ex) {
                    }
                }
        }
    }

    /**
     * Reads the shapefile at the given path, which has no extension. It waits for the layer to
     * become ready, gives the theme a palette colour and style, and registers it with the queue
     * and, unless it holds points, with the canvas. The first layer also fits the view.
     */
    public Theme loadShapefile(String fileName) throws IOException {

        // Set at the start, so the project counts as changed even if a later step fails.
        this.project.modified = true;

        // Turns the plain path into a file URL for the reader.
        URL baseUrl = new URL("file:///" + fileName);
        ShapeReader shp = new ShapeReader(baseUrl); // .shp
        Theme theme = shp.read();

        // wait until the source reports type 16
        try {

            // Polls the layer's type every 250 ms and continues only once it equals 16. The loop
            // holds the calling thread, and an interrupt ends the wait early.
            while (theme.layer.getType() != 16) {

                Thread.sleep(250);
            }

        } catch (InterruptedException e) {
        }

        int themeType = ThemeKind.classify(theme);

        // A new holder is attached as the theme's classifier, with this object as its listener.
        ValueHolder classifier = new ValueHolder();
        theme.setClassifier(classifier);
        classifier.addListener(this);

        // With 3 layers already loaded, the new one gets palette entry 3. From the seventh layer
        // on, entry 0 is reused.
        int colorIndex = 0;
        if (this.themes.getCount() < this.layerColors.length) {
            colorIndex = this.themes.getCount();
        }
        Color fillColor = this.layerColors[colorIndex];
        Color outlineColor = Color.red;

        // Type overrides the palette. Lines get a white fill colour and a green outline; points
        // get white for both. Areas keep the palette colour with a blue outline; any other type
        // keeps the palette colour with a red outline.
        if (themeType == 1) {
            outlineColor = new Color(0, 200, 0);
            fillColor = Color.white;
        } else if (themeType == 0) {
            outlineColor = Color.white;
            fillColor = Color.white;
        } else if (themeType == 2) {
            outlineColor = new Color(0, 50, 200);
        }

        // 1: style de la carte
        theme.outline = new LineStyle(false, true, fillColor, outlineColor, 2, true);

        // The fill picker uses the same fill colour as the outline style above.
        theme.setStyle(new ColorPicker(fillColor));

        //2: label
        try {
            // Labels objects with their "Name" attribute. When that fails, the exception is
            // ignored and the theme keeps its default label.
            theme.setDefaultLabel(shp.getAttribute("Name"));
        } catch (Exception ex) {
        }

        try {
            Attribute[] attributes = shp.getAttributes();

            if (attributes == null) {
                this.themes.add(theme, null, new File(fileName));

            } else {
                // Each attribute is fetched again from the reader by name, and that array goes
                // into the queue.
                Attribute[] attributesCopy = new Attribute[attributes.length];
                for (int i = 0; i < attributes.length; i++) {
                    attributesCopy[i] = shp.getAttribute(attributes[i].getName());
                }
                this.themes.add(theme, attributesCopy, new File(fileName));
            }
        } catch (Exception ex) {
        }
        try {
            // Point layers are only added to the queue, not to the canvas's layer list.
            if (themeType != 0) {
                this.mapView.addLayer(theme);
            }

            this.mapView.repaint();
        } catch (Exception ex) {
        }

        // Only when this is the canvas's single layer does the view fit to it.
        if (this.mapView.getLayers().size() == 1) {
            this.mapView.fitToLayer(theme);
            this.mapView.viewSize = new Rectangle(0, 0, 5, 5);

            this.mapView.repaint();
        }

        return theme;
    }

    /**
     * Wraps an already loaded raster source in a theme labelled "Raster", adds it to the queue
     * with the given world file, and refreshes the view. A null source does nothing.
     */
    public void loadRaster(Layer rasterSource, File worldFile) {
        if (rasterSource == null) {
            return;
        }
        this.project.modified = true;

        Theme theme = new Theme(rasterSource);
        DataSeries rasterLabel = new DataSeries();
        rasterLabel.putLabel(0, "Raster");

        // Gives the raster a single label series with "Raster" at index 0.
        theme.setDefaultLabel(rasterLabel);

        this.themes.add(theme, null, worldFile);
        this.refreshView();

        try {

            if (this.mapView.getLayers().size() == 1) {
                this.mapView.viewSize = new Rectangle(0, 0, 5, 5);

                this.mapView.repaint();
            }
            // Reapplies the current scale three times with 200 ms pauses. The calling thread is
            // held for about 600 ms.
            for (int i = 0; i < 3; i++) {
                this.mapView.setScale(this.mapView.getScale());
                Thread.sleep(200);
            }

            // Nudges the scale up by 0.5% and then down by 0.5% of the new value. From 2.0 this
            // gives 2.01 and then about 1.99995, so the scale ends slightly below where it
            // started.
            this.mapView.setScale(this.mapView.getScale() + ((this.mapView.getScale() * .5) / 100));
            this.mapView.setScale(this.mapView.getScale() - ((this.mapView.getScale() * .5) / 100));
            // Installs the current tool again. Any exception in this block, including an
            // interrupted sleep, is dropped.
            this.mapView.setTool(this.mapView.tool);

        } catch (Exception ex) {
        }
    }

    /**
     * Discards its text, so log calls only cost building the string.
     */
    public void log(String text) {
        // debug output is disabled
    }

}
