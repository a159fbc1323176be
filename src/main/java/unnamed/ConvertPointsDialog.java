package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;

public class ConvertPointsDialog extends JDialog implements ActionListener
{
  public Arpenter            app;

  public JComboBox            datumCombo;
  /**
   * Constructor 
   */
  public ConvertPointsDialog(Arpenter app)
  {
    super(app.frame, app.strings.getString("dialog.convertpts.title"), true);
    this.app = app;
    
    buildUi();
  }

  /**
   * Set the ui of the dialog
   */
  public void buildUi()
  {
    // container
    JPanel content = new JPanel(new GridBagLayout());
    getContentPane().add(content, BorderLayout.CENTER);
    Border emptyBorder5 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(emptyBorder5, BorderFactory.createEtchedBorder()), emptyBorder5));

    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getString("dialog.convertpts.label")),1.0,0,0,4,0,0);
    AppUtil.addGridBagComponentDefault (content, new JSeparator (JSeparator.HORIZONTAL),1.0,0,0,4,0,0);
    
    // datum
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getString("dialog.convertpts.datum")),1.0,0,0,4,0,0);
    datumCombo = new JComboBox (ProjectIO.projectionNames);
    datumCombo.setSelectedIndex(3);
    SettingsDialog.selectProjection(datumCombo, this.app.project.projection);
    AppUtil.addGridBagComponentDefault (content, datumCombo,1.0,0,0,4,0,0);
    
    AppUtil.addGridBagComponentDefault (content, new JSeparator (JSeparator.HORIZONTAL),1.0,0,0,4,0,0);
    
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getString("dialog.convertpts.label1")),1.0,0,0,3,0,0);
    JLabel exLbl = new JLabel (app.strings.getString("dialog.convertpts.label2"));
    exLbl.setFont(new Font("Courier", Font.PLAIN, 12));
    AppUtil.addGridBagComponentDefault (content, exLbl,1.0,0,0,6,0,0);
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getString("dialog.convertpts.label3")),1.0,0,0,4,0,0);
    
    AppUtil.addGridBagComponentDefault (content, new JSeparator (JSeparator.HORIZONTAL),1.0,0,0,5,0,0);
    
    // Layout
    Container p = new JPanel (new GridLayout(1, 2, 4, 4));
    AppUtil.addGridBagComponentDefault (content, p,1.0,0,0,0,0,0);

    JButton okButton = new JButton (app.strings.getString("dialog.convertpts.ok"));
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    p.add (okButton);
    this.getRootPane().setDefaultButton(okButton);
    
    AbstractButton cancelButton = new JButton (app.strings.getString("dialog.convertpts.cancel"));
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    p.add (cancelButton);

    // show
    this.pack();
    AppUtil.centerWindow(this);
    this.setVisible(true);
  }

  /**
   * Handle actions in the dialog
   */
  public void actionPerformed (ActionEvent evt)
  {
    if (evt.getActionCommand().equals("ok"))
    {
      File exportDir = new File(Settings.exportDir);
      AppUtil.ensureDirectory(exportDir);
      
      JFileChooser ofd = new JFileChooser(Settings.exportDir);
      
      int ret = ofd.showOpenDialog(app.frame);
      
      switch (ret)
      {
        case  JFileChooser.APPROVE_OPTION:
          File f = ofd.getSelectedFile();
          String nl = "\r\n";
          String xml = "";
          
          // add header
          String sn = f.getName();
          sn = AppUtil.replaceString(sn, " ", "_");
          sn = sn.substring(0, sn.lastIndexOf("."));
          
          String txtFileName = sn+".agi";
          
          xml = xml + "<?xml version=\"1.0\"?>"+nl;
          xml = xml + "<document name=\""+sn+"\" description=\""+"Liste de points du fichier texte "+f.getName()+"\">"+nl;
          xml = xml + "  <dictionary fileName=\"\"/>"+nl;
          xml = xml + "  <raster fileName=\"\"/>"+nl;
          xml = xml + "  <shapeFile fileName=\"\"/>"+nl;
          xml = xml + "  <stats entities=\"$NB_ENT$\" positions=\"$POS$\"/>"+nl;

          int positionCount = 0;
          int entityCount = 0;
          
          // add entities
          try {
            BufferedReader inputReader = new BufferedReader(new FileReader(f));
            String line = null;
            while ((line = inputReader.readLine()) != null)
            {
              // id;x;y
              
              String t[] = line.split(";");
              String strName = t[0];
              String strX = t[1];
              String strY = t[2];
              double x = 0.0;
              double y = 0.0;
              
              strX = AppUtil.replaceString(strX, ",", ".");
              strY = AppUtil.replaceString(strY, ",", ".");
              
              Projection p = ProjectIO.projectionEntries[datumCombo.getSelectedIndex()];
              Coordinate c = Projection.unproject(new Coordinate(Double.parseDouble(strX), Double.parseDouble(strY), 0.0), p);
              x = c.x; 
              y = c.y;
              
              entityCount++;
              positionCount++;
              
              xml = xml + nl;
              xml = xml + "  <entity type=\"point\" class=\"point\">"+nl;
              xml = xml + "    <data>"+nl;
              xml = xml + "      <point x=\""+x+"\" y=\""+y+"\"/>"+nl;
              xml = xml + "    </data>"+nl;
              xml = xml + "    <attrib name=\"Name\" value=\""+strName+"\" type=\"text\"/>"+nl;
              xml = xml + "  </entity>"+nl;
            }
            inputReader.close();
            inputReader = null;
          } catch (Exception e) {
            e.printStackTrace();
          }
          
          // update footer
          xml = AppUtil.replaceString(xml, "$POS$", ""+positionCount);
          xml = AppUtil.replaceString(xml, "$NB_ENT$", ""+entityCount);
          
          // footer
          xml = xml + "</document>"+nl;
          
          try {
            xml = new String(xml.getBytes (), "UTF-8");
          } catch (Exception e) {
            e.printStackTrace();
          }
          
          // write file
          AppUtil.writeTextFile(Settings.exportDir+File.separator+txtFileName, xml);
          
          try
          {
            File file = new File(Settings.exportDir);
            Runtime.getRuntime().exec(new String[] { "explorer", file.getAbsolutePath() });
          }
          catch (Throwable thr)
          {
            thr.printStackTrace();
          }
          
          break;
      }
      
      this.dispose();
    }
    else if (evt.getActionCommand().equals("cancel"))
    {
      this.dispose(); 
    }
    
  }
}
