/*
 * Modal dialog that collects export settings (target directory, output coordinate system, column
 * separator, whether to include attributes) and, on OK, writes one delimited text file per theme
 * of the open project. The constructor builds and shows the dialog. Because the dialog is modal,
 * the constructor only returns after OK or Cancel has disposed it. actionPerformed dispatches the
 * three button commands, and OK runs exportToDirectory on the event thread before disposing.
 * exportToDirectory reads the widget state that buildGui set up.
 */
package unnamed;

import com.l2fprod.common.swing.JDirectoryChooser;
import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;

public class AsciiExportDialog
    extends JDialog
    implements ActionListener
{

    public Arpenter arpenter;
    /**
     * Outcome code. It starts at 1, so closing the window any other way reads as cancelled;
     * actionPerformed sets 0 only after the export has returned.
     */
    public int result = 1;

    public JComboBox datumCombo;
    public JTextField dirField;
    public JTextField separatorField;
    public JCheckBox attributesCheckBox;
    public SimpleDateFormat dateFormat;

    public AsciiExportDialog(Arpenter arpenter)
    {
        // Passing true makes the dialog modal, which is why setVisible at the end of buildGui
        // blocks until dispose is called.
        super(arpenter.frame, arpenter.strings.getStringOrDefault("dialog.ascii_export.title", "Export ASCII - Paramètres"), true);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.arpenter = arpenter;
        // Must run after arpenter is assigned, since buildGui reads the frame, the strings and the
        // project projection from it.
        buildGui();
    }



  /**
   * Lays out the form in a GridBag panel and fills the defaults: directory from
   * Settings.exportDir, ';' as separator, attributes checked. It wires the buttons to this
   * listener, then packs, centres and shows the dialog.
   */
  public void buildGui()
    {
    System.out.println("ArpASCIIExportDialog.gui()");
    // Panel
    JComponent component = new JPanel(new GridBagLayout());
    Border emptyBorder   = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    Border etchedBorder   = BorderFactory.createEtchedBorder();
    // Empty, etched, empty gives a 10-pixel margin both outside and inside the etched line.
    component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(emptyBorder, etchedBorder), emptyBorder));
    getContentPane().add(component, BorderLayout.CENTER);
    // Repertoire d'exportation
    AppUtil.addGridBagComponentDefault(component, new JLabel(arpenter.strings.getStringOrDefault("dialog.ascii_export.dir", "Répertoire d'exportation :")), 1.0D, 0, 0, 4, 0, 0);
    dirField = new JTextField(Settings.exportDir, 30);
    AppUtil.addGridBagComponentDefault(component, dirField, 1.0D, 0, 0, 6, 4, -1);
    JButton directoryButton = new JButton("...");
    directoryButton.setActionCommand("dir");
    directoryButton.addActionListener(this);
    AppUtil.addGridBagComponentDefault(component, directoryButton, 0.0D, 0, 0, 6, 0, 0);

    AppUtil.addGridBagComponentDefault(component, new JLabel(arpenter.strings.getStringOrDefault("dialog.ascii_export.datum.project", "Système de coordonnées du Projet : " + arpenter.project.projection.getName())), 1.0D, 0, 0, 3, 0, 0);
    AppUtil.addGridBagComponentDefault(component, new JLabel(arpenter.strings.getStringOrDefault("dialog.ascii_export.datum", "Système de coordonnées de l'export :")), 1.0D, 0, 0, 4, 4, -1);
    // The selected index, not the displayed name, is what exportToDirectory uses to pick the
    // export Projection.
    datumCombo = new JComboBox(ProjectIO.projectionNames);
    AppUtil.addGridBagComponentDefault(component, datumCombo, 1.0D, 0, 0, 4, 0, 0);
    // Séparateurs
    AppUtil.addGridBagComponentDefault(component, new JSeparator(JSeparator.HORIZONTAL), 1.0D, 4, 0, 4, 0, 0);
    AppUtil.addGridBagComponentDefault(component, new JLabel("Caractère séparateur des colonnes de données : "), 0.0D, 0, 0, 4, 4, -1);
    // Only the exact two-character text \t is turned into a tab later; any other text, including
    // an empty one or several characters, is used verbatim as the separator.
    separatorField = new JTextField(";",10);
    AppUtil.addGridBagComponentDefault(component, separatorField, 1.0D, 0, 0, 4, 0, 0);
    AppUtil.addGridBagComponentDefault(component, new JLabel("Pour le caractère tabulation, entrez : \\t"), 0.0D, 0, 0, 6, 0, 0);
    // Attributes
    attributesCheckBox = new JCheckBox(arpenter.strings.getStringOrDefault("dialog.ascii_export.maximize", "Exporter les données attributaires"));
    attributesCheckBox.setSelected(true);
    AppUtil.addGridBagComponentDefault(component, attributesCheckBox, 1.0D, 0, 0, 6, 0, 0);
    // "OK" & "Cancel" BUTTONS
    Container buttonPanel = new JPanel(new GridLayout(1, 2, 4, 4));
    AppUtil.addGridBagComponentDefault(component, buttonPanel, 1.0D, 0, 0, 0, 0, 0);
    JButton okButton = new JButton(arpenter.strings.getString("dialog.config.ok"));
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    // Pressing Enter in a field triggers OK and therefore the export.
    getRootPane().setDefaultButton(okButton);

    JButton cancelButton = new JButton(arpenter.strings.getString("dialog.config.cancel"));
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    pack();
    AppUtil.centerWindow(this);
    // Blocks here because the dialog is modal, so the constructor returns only after dispose.
    setVisible(true);
    }

  /**
   * Commands match those set in buildGui: ok exports then closes, cancel closes, and dir only
   * fills dirField from a directory chooser without exporting.
   */
  public void actionPerformed(ActionEvent e)
    {
    if (e.getActionCommand().equals("ok"))
        {
        // The export runs before result is set, so if it throws, result stays 1 and dispose is not
        // reached.
        exportToDirectory(new File(dirField.getText()));
        result = 0;
        dispose();
        }
    else if (e.getActionCommand().equals("cancel"))
        {
        result = 1;
        dispose();
        }
    else if (e.getActionCommand().equals("dir"))
        {
        // The chooser starts at the platform default directory, not at the path currently typed in
        // dirField.
        JFileChooser jfilechooser = new JDirectoryChooser(FileSystemView.getFileSystemView().getDefaultDirectory());
        int i = jfilechooser.showOpenDialog(arpenter.frame);
        if(i == JFileChooser.APPROVE_OPTION)
            {
            System.out.println("OK : "+jfilechooser.getSelectedFile().getAbsolutePath());
            // Only an approved choice replaces the field text; cancelling the chooser leaves it
            // unchanged.
            dirField.setText(""+jfilechooser.getSelectedFile());
            }
        }
    }

  /**
   * Builds each theme's whole text in memory and writes it once: txtPoints holds a header row plus
   * one row per point vertex or per line/polygon object, and txtLines holds the line/polygon
   * topology blocks appended after it.
   */
  public void exportToDirectory(File dir)
    {
    String separator = separatorField.getText();
    // Example: the user types a backslash followed by t, giving the string "\\t", which becomes a
    // real tab character.
    if (separator.equals("\\t")) separator = "\t";
    
    // This relies on ProjectIO.projectionEntries being in the same order as ProjectIO.projectionNames.
    Projection projectionExport = ProjectIO.projectionEntries[datumCombo.getSelectedIndex()];
    
    // Rows end with the platform line separator, so the same export differs between Windows and
    // Unix.
    String lineSeparator = System.getProperty("line.separator");
    
    // Running object counter shared by all themes, used for default names. It is read before being
    // incremented, so the first unnamed object is Object 0 and numbering carries on into the next
    // theme.
    int i = 0;
    // Called once before the loop so every theme file can be written into dir.
    AppUtil.ensureDirectory(dir);
    
    // boucle principale
    for(int n = 0; n < arpenter.themes.getCount(); n++)
        {
        Theme thm = ((LayerEntry) arpenter.themes.get(n)).theme;
        // Entries without a theme produce no file, but n still advances, so the numbers in file
        // names follow list positions.
        if (thm == null) continue;
        // Only kind 0 gets a coordinate header. Any other kind gets just a Nom column when
        // attributes are on, or an empty header line when they are off.
        int kind = ThemeKind.classify(thm);
        String themeName = "Theme_"+(n+1);
        if (thm.name != null && !thm.name.trim().equals("")) 
            {
            themeName = thm.name;
            // Only the part after the last '/' is kept; e.g. n = 2 and name "data/roads" give
            // Theme_3_roads.
            themeName = "Theme_"+(n+1)+"_"+themeName.substring(themeName.lastIndexOf("/")+1,themeName.length());
            }
        
        // Spaces become underscores; e.g. project "My Proj" and theme Theme_3_roads give
        // dir/ASCII-My_Proj-Theme_3_roads.txt.
        String file = dir.getAbsolutePath() + File.separator + "ASCII-"+AppUtil.replaceString(arpenter.project.name," ","_")+"-"+AppUtil.replaceString(themeName," ","_")+".txt";
        String txtPoints = "";
        String txtLines = "";

        // Points
        if (kind == 0)
            {
            // Code 0 selects geographic output with latitude before longitude; any other code
            // gives projected X then Y.
            if (projectionExport.code == 0)
                txtPoints = "Nom"+separator+"Latitude"+separator+"Longitude"+separator+"Altitude";
            else
                txtPoints = "Nom"+separator+"X"+separator+"Y"+separator+"Altitude";
            }
        // Lignes & Polygones
        else if (attributesCheckBox.isSelected())
            txtPoints = "Nom";
        
        Layer layer = thm.layer;
        Attribute aAttr[] = arpenter.themes.getAttributes(thm);
        
        // Ajout des champs attributaires
        if (attributesCheckBox.isSelected() && aAttr != null)
            {
            for(int k = 0; k < aAttr.length; k++)
                {
                Attribute attr = aAttr[k];
                // Skipped with the same case-sensitive test used when writing rows, which keeps
                // header and data columns aligned.
                if (attr.getName().equals("Name")) continue;
                
                // Only the header label is renamed; the column's values are written unchanged.
                if (attr.getName().equals("OffsetType"))
                    txtPoints += separator+"Type déport";
                else
                    txtPoints += separator+attr.getName().trim();
                }
            }

        // The header line is terminated even when empty, e.g. a non-point theme with attributes
        // off.
        txtPoints += lineSeparator;
        
        // ai[j] is the record index handed to getLabel and getGeometry for each object the layer
        // returns over its whole bounds.
        int ai[] = layer.getIndices(layer.getBounds(), 0);
        for(int j = 0; j < ai.length; j++)
        {
            String name = "Object "+i;
            if (aAttr != null)
                {
                for(int k = 0; k < aAttr.length; k++)
                    {
                    // Utilisation de l'attribut "Name" ou "nom"
                    Attribute attr = aAttr[k];
                    // The first attribute called Name or nom, in any letter case, supplies the
                    // label; the break ignores later matches.
                    if (attr.getName().equalsIgnoreCase("Name"))
                        {
                        name = attr.getLabel(ai[j]);
                        break;
                        }
                    else if (attr.getName().equalsIgnoreCase("nom"))
                        {
                        name = attr.getLabel(ai[j]);
                        break;
                        }
                    }
                }

            // récupération de la géomètrie
            if (layer instanceof IndexedShapeSource)
            {
                // Only shape-source layers yield geometry; for other layers nothing is written per
                // object and i is not incremented.
                IndexedShapeSource src = (IndexedShapeSource)layer;
                // Geometrie
                Geometry geometry = src.getGeometry(ai[j]);
                i++;

                // POINT
                if (geometry instanceof GeoPoint)
                    {
                        // Each vertex of a point geometry becomes its own row, repeating the same
                        // name and attribute values.
                        Vector topology = geometry.getPoints();
                        for(Enumeration e = topology.elements(); e.hasMoreElements();)
                        {
                            GeoPoint p = (GeoPoint)e.nextElement();
                            
                            // Altitude
                            double altitude = 0;
                            
                            // Recherche dans la liste des extra-points
                            if (arpenter.extraPoints != null)
                                {
                                // Linear scan of every extra point for each vertex. Coordinates
                                // must match exactly, a z of -1 is ignored, the last match wins,
                                // and with no match the altitude stays 0.
                                for(Enumeration extraPoints = arpenter.extraPoints.elements(); extraPoints.hasMoreElements();)
                                    {
                                    PointZ pz = (PointZ)extraPoints.nextElement();
                                    if (pz.x == p.getX() && pz.y == p.getY())
                                    if (pz.z != -1) altitude = pz.z;
                                    }
                                }
                            
                            // Coordonnée géographique (Lat/Lon)
                            if (projectionExport.code == 0)
                                {
                                // unproject gives geographic coordinates; y is written first as
                                // latitude, then x as longitude.
                                Coordinate c = Projection.unproject(new Coordinate(p.x,p.y,0),arpenter.project.projection);
                                txtPoints += name+separator+c.y+separator+c.x+separator+altitude;
                                }
                            // Coordonnée en projection
                            else
                                {
                                // Reprojects from the project's system to the chosen export
                                // system.
                                Coordinate c = Projection.convert(new Coordinate(p.x,p.y,0),arpenter.project.projection,projectionExport);
                                txtPoints += name+separator+c.x+separator+c.y+separator+altitude;
                                }
                            
                            // Attributs
                            if (attributesCheckBox.isSelected() && aAttr != null)
                                {
                                for(int k = 0; k < aAttr.length; k++)
                                    {
                                    Attribute attr = aAttr[k];
                                    if (attr.getName().equals("Name")) continue;
                                    // Values come out in header order because both loops walk
                                    // aAttr in the same order and skip the same name.
                                    txtPoints += separator+attr.getLabel(ai[j]).trim();
                                    }
                                }
                            txtPoints += lineSeparator;

                            // yield is static; it gives other threads a chance to run during long
                            // exports.
                            Thread.currentThread().yield();
                        }
                    }
                // Polylignes ou Polygones
                else if (geometry instanceof Polyline || geometry instanceof GeoPolygon)
                    {
                    // Nom
                    if (attributesCheckBox.isSelected()) 
                        {
                        // With attributes on, each line or polygon also gets one row in the
                        // attribute section under the Nom header.
                        txtPoints += name;
                        // Attributs
                        if (aAttr != null)
                            {
                            for(int k = 0; k < aAttr.length; k++)
                                {
                                Attribute attr = aAttr[k];
                                if (attr.getName().equals("Name")) continue;
                                txtPoints += separator+attr.getLabel(ai[j]).trim();
                                }
                            }
                        txtPoints += lineSeparator;
                        }
                    // Topologie
                    Vector topology = geometry.getPoints();
                    // Topology block; e.g. a 3-vertex line named A with ';' gives an empty line,
                    // then A;3, then three coordinate rows.
                    txtLines += lineSeparator + name+separator+topology.size() + lineSeparator;
                    for(Enumeration e = topology.elements(); e.hasMoreElements();)
                        {
                        GeoPoint p = (GeoPoint)e.nextElement();
                            
                        // Coordonnée géographique (Lat/Lon)
                        if (projectionExport.code == 0)
                            {
                            Coordinate c = Projection.unproject(new Coordinate(p.x,p.y,0),arpenter.project.projection);
                            txtLines += c.y+separator+c.x;
                            }
                        // Coordonnée en projection
                        else
                            {
                            Coordinate c = Projection.convert(new Coordinate(p.x,p.y,0),arpenter.project.projection,projectionExport);
                            txtLines += c.x+separator+c.y;
                            }
                        txtLines += lineSeparator;
                        Thread.currentThread().yield();
                        }
                    }
                }
            }
        // Ecriture du fichier
        AppUtil.writeTextFile(file,txtPoints+txtLines);
        }
    }
}
