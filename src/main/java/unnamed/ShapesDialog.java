/*
 * Modal dialog listing every theme of the application in a tree of check boxes, with one child box
 * per shape, to show or hide themes and single shapes. populateTree builds the nodes and records
 * in componentMap which Theme or Geometry each box's action command stands for; itemStateChanged
 * looks the toggled box up there and changes visibility on the map view. The constructor builds
 * and shows the dialog, so it returns only after the dialog closes.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ShapesDialog extends JDialog implements ActionListener, ItemListener {
  
  public Arpenter app;
  public Messages resources;
  /**
   * Stays 1 unless OK is pressed, which sets it to 0; closing the window any other way leaves it
   * at 1.
   */
  public int resultCode = 1;
  public JTree tree;
  /**
   * Maps action commands THEME-n and SHAPE-n to the Theme or Geometry their box controls; rebuilt
   * by populateTree.
   */
  public Hashtable componentMap;
  
  public ShapesDialog(Arpenter app) {
    super(app.frame, app.strings.getString("dialog.showShapes.title"), true);
    this.app = app;
    resources = app.strings;
    buildUi();
  }
  
  public void buildUi() {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    Border etchedBorder = BorderFactory.createEtchedBorder();
    mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(emptyBorder, etchedBorder), emptyBorder));
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    
    AppUtil.addGridBagComponentDefault(mainPanel, new JLabel(app.strings.getString("dialog.showShapes.label1")), 1, 0, 0, 3, 0, 0);
    AppUtil.addGridBagComponentDefault(mainPanel, new JLabel(app.strings.getString("dialog.showShapes.label2")), 1, 0, 0, 4, 0, 0);
    
    NodeCellRenderer renderer = new NodeCellRenderer();
    CheckBoxCellEditor checkBoxEditor = new CheckBoxCellEditor();
    DefaultMutableTreeNode rootNode = null;
    JCheckBox checkBox = new JCheckBox("...");
    checkBox.setBackground(Color.white);
    // This root is replaced when populateTree sets a new root on the model.
    rootNode = new DefaultMutableTreeNode(checkBox);
    
    tree = new JTree(rootNode);
    tree.setCellRenderer(renderer);
    tree.setCellEditor(checkBoxEditor);
    tree.setEditable(true);
    tree.setRootVisible(true);
    populateTree();
    
    JScrollPane scroller = new JScrollPane(tree);
    scroller.setPreferredSize(new Dimension(280, 200));
    
    AppUtil.addGridBagComponent(mainPanel, scroller, 1, 1, 0, 0, 4, 0, 10, 1, 0);
    
    JButton okButton = new JButton(app.strings.getString("dialog.showShapes.ok"));
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    getRootPane().setDefaultButton(okButton);
    AppUtil.addGridBagComponentDefault(mainPanel, okButton, 1, 0, 0, 0, 0, 0);
    pack();
    
    AppUtil.centerWindow(this);
    // The dialog is modal, so this call blocks until it is disposed.
    setVisible(true);
  }
  
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("ok")) {
      // Raising the scale by 0.1% and lowering it by 0.1% of the new value ends slightly below the
      // start: 1000 becomes 1001, then 999.999.
      app.mapView.setScale(app.mapView.getScale() + (app.mapView.getScale() * 0.1d / 100));
      app.mapView.setScale(app.mapView.getScale() - (app.mapView.getScale() * 0.1d / 100));
      resultCode = 0;
      dispose();
    }
  }
  
  public void itemStateChanged(ItemEvent e) {
    JCheckBox item = (JCheckBox)e.getItemSelectable();
    // Boxes of shapes that had no Geometry have no map entry, so toggling them matches neither
    // branch and changes nothing.
    if (componentMap.get(item.getActionCommand()) instanceof Geometry) {
      // toggle selected geometry
      ((Geometry)componentMap.get(item.getActionCommand())).visible = e.getStateChange() == ItemEvent.SELECTED;
      app.mapView.repaint();
      app.mapView.setScale(app.mapView.getScale() + (app.mapView.getScale() * 0.1d / 100));
      app.mapView.setScale(app.mapView.getScale() - (app.mapView.getScale() * 0.1d / 100));
    } else if (componentMap.get(item.getActionCommand()) instanceof Theme) {
      // toggle selected theme
      Theme theme = (Theme)componentMap.get(item.getActionCommand());
      app.mapView.setThemeVisible(theme, e.getStateChange() == ItemEvent.SELECTED);
    }
  } 
  
  public void populateTree() {
    componentMap = new Hashtable();
    DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
    JCheckBox rootBox = new JCheckBox("ArpentGIS");
    rootBox.setBackground(Color.white);
    rootBox.setEnabled(false);
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootBox);
    model.setRoot(root);
    int geometryCount = 0;
    for (int i = 0; i < app.themes.getCount(); i++) {
      Theme theme = ((LayerEntry)app.themes.get(i)).theme;
      if (theme != null) {
        // Kinds 0 to 3 choose point, line, area or raster wording; any other value leaves both
        // strings empty.
        int geometryType = ThemeKind.classify(theme);
        String typePhrase = "";
        String item = "";
        if (geometryType == 0) {
          typePhrase = resources.getString("tree.theme.type.point");
          item = resources.getString("tree.obj.point");
        } else if (geometryType == 1) {
          typePhrase = resources.getString("tree.theme.type.line");
          item = resources.getString("tree.obj.line");
        } else if (geometryType == 2) {
          typePhrase = resources.getString("tree.theme.type.area");
          item = resources.getString("tree.obj.area");
        } else if (geometryType == 3) {
          typePhrase = resources.getString("tree.theme.type.raster");
          item = resources.getString("tree.obj.raster");
        }
        // Themes are numbered by list position, so a null entry leaves a gap in the numbers.
        JCheckBox themeBox = new JCheckBox(resources.getString("tree.theme.label") + (i + 1) + typePhrase);
        themeBox.setSelected(app.mapView.isThemeVisible(theme));
        themeBox.setBackground(Color.white);
        themeBox.setActionCommand("THEME-" + (i + 1));
        componentMap.put("THEME-" + (i + 1), theme);
        themeBox.addItemListener(this);
        DefaultMutableTreeNode themeNode = new DefaultMutableTreeNode(themeBox);
        root.add(themeNode);
        Layer layer = theme.layer;
        // Shapes are numbered by geometryCount across all themes: if the first theme has three
        // shapes, the second theme's first is SHAPE-4, which keeps every key unique.
        int[] recNums = layer.getIndices(layer.getBounds(), 0);
        for (int j = 0; j < recNums.length; j++) {
          geometryCount++;
          Geometry geometry = null;
          // Only IndexedShapeSource layers yield a Geometry; for other layers the box starts
          // unchecked.
          if (layer instanceof IndexedShapeSource)
            geometry = ((IndexedShapeSource)layer).getGeometry(recNums[j]);
          JCheckBox geometryBox = new JCheckBox(item + geometryCount);
          geometryBox.setBackground(Color.white);
          if (geometry != null && geometry.visible) geometryBox.setSelected(true);
          else geometryBox.setSelected(false);
          geometryBox.setActionCommand("SHAPE-" + geometryCount);
          // Hashtable does not accept null values
          if (geometry != null)
            componentMap.put("SHAPE-" + geometryCount, geometry);
          geometryBox.addItemListener(this);
          DefaultMutableTreeNode geometryNode = new DefaultMutableTreeNode(geometryBox);
          themeNode.add(geometryNode);
        }
      }
    }
    // Expanding the root shows the theme nodes when the dialog opens.
    tree.expandPath(new TreePath(root));    
  }
  
}
