package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class AgiCorrectDialog extends JFrame implements ActionListener
{
  public Arpenter             app;

  public boolean              loaded = false;
  public JTextField           agiFileField;
  public JTextField           posFileField;
  public Vector               gpsPoints;
  public int                  totalPoints = 0;
  public int                  correctedCount = 0;

  /**
   * Constructor
   */
  public AgiCorrectDialog(Arpenter app)
  {
    super("ArpentGIS-PC - "+app.strings.getStringOrDefault("dialog.agi_correct.title", "Correction différentielle"));
    this.app = app;
    
    buildUi();
  }

  /**
   * Set the ui of the dialog
   */
  public void buildUi()
  {
    // iconify
    this.setIconImage(new ImageIcon("images/arpenter_icon_32x32.gif").getImage());

    // container
    JPanel content = new JPanel(new GridBagLayout());
    getContentPane().add(content, BorderLayout.CENTER);
    Border emptyBorder5 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(emptyBorder5, BorderFactory.createEtchedBorder()), emptyBorder5));

    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getStringOrDefault("dialog.agi_correct.label", "Correction différentielle d'un fichier AGI :")),1.0,0,0,4,0,0);
    AppUtil.addGridBagComponentDefault (content, new JSeparator (JSeparator.HORIZONTAL),1.0,0,0,10,0,0);

    // --- 1. File ---------------------------------------------------------
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getStringOrDefault("dialog.agi_correct.agi.file", "<html><font size=4><b>Etape 1</font></b></html>")),1.0,0,0,4,0,0);
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getStringOrDefault("dialog.agi_correct.agi.file", "Sélectionnez le fichier AGI à corriger :")),1.0,0,0,4,0,0);

    agiFileField = new JTextField ("", 60);
    AppUtil.addGridBagComponentDefault (content, agiFileField,1.0,0,0,10,4,-1);
    
    AbstractButton agiFileBtn = new JButton ("...");
    agiFileBtn.setActionCommand("agi.file");
    agiFileBtn.addActionListener(this);
    AppUtil.addGridBagComponentDefault (content, agiFileBtn,0.0,0,0,10,0,0);

    
    AppUtil.addGridBagComponentDefault (content, new JSeparator (JSeparator.HORIZONTAL),1.0,0,0,10,0,0);
    
    // --- 2. File ---------------------------------------------------------
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getStringOrDefault("dialog.agi_correct.agi.file", "<html><font size=4><b>Etape 2</font></b></html>")),1.0,0,0,4,0,0);
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getStringOrDefault("dialog.agi_correct.agi.file", "Sélectionnez le fichier SSF qui sera corrigé puis exporté :")),1.0,0,0,4,0,0);
    
    AbstractButton pfoButton = new JButton ("Correction différentielle et export ASCII Pathfinder Office...");
    pfoButton.setActionCommand("pfo.correct.export");
    pfoButton.addActionListener(this);
    AppUtil.addGridBagComponentDefault (content, pfoButton, 0.0, 0, 0, 10, 0, 0);

    
    AppUtil.addGridBagComponentDefault (content, new JSeparator (JSeparator.HORIZONTAL),1.0,0,0,10,0,0);
    
    // --- 3. File ---------------------------------------------------------
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getStringOrDefault("dialog.agi_correct.agi.file", "<html><font size=4><b>Etape 3</font></b></html>")),1.0,0,0,4,0,0);
    AppUtil.addGridBagComponentDefault (content, new JLabel (app.strings.getStringOrDefault("dialog.agi_correct.ascii.file", "Sélectionnez le fichier ASCII corrigé (.POS) :")),1.0,0,0,4,0,0);
    
    posFileField = new JTextField ("", 60);
    AppUtil.addGridBagComponentDefault (content, posFileField,1.0,0,0,10,4,-1);
    
    AbstractButton posFileBtn = new JButton ("...");
    posFileBtn.setActionCommand("ascii.file");
    posFileBtn.addActionListener(this);
    AppUtil.addGridBagComponentDefault (content, posFileBtn,0.0,0,0,10,0,0);
    

    AppUtil.addGridBagComponentDefault (content, new JSeparator (JSeparator.HORIZONTAL),1.0,0,0,6,0,0);
    
    
    // --- Buttons --------------------------------------------------
    // Layout
    Container p = new JPanel (new GridLayout(1, 2, 4, 4));
    AppUtil.addGridBagComponentDefault (content, p,1.0,4,0,0,0,0);

    JButton corrButton = new JButton (app.strings.getStringOrDefault("dialog.agi_correct.save", "<html><b>Etape 4 : corriger le fichier AGI</b></html>"));
    corrButton.setActionCommand("correct");
    corrButton.addActionListener(this);
    p.add (corrButton);
    this.getRootPane().setDefaultButton(corrButton);

    AbstractButton closeButton = new JButton (app.strings.getStringOrDefault("dialog.agi_correct.cancel", "Fermer"));
    closeButton.setActionCommand("cancel");
    closeButton.addActionListener(this);
    p.add (closeButton);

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
    if (evt.getActionCommand().equals("cancel"))
    {
      dispose(); 
    }
    else if (evt.getActionCommand().equals("agi.file"))
    {
      JFileChooser ofd = new JFileChooser(Settings.projectsDir);
      ofd.addChoosableFileFilter(new javax.swing.filechooser.FileFilter() {
          public boolean accept(File f) { 
            if (f.isDirectory()) return true;
            return f.getName().toLowerCase().endsWith(".agi"); 
          }
          public java.lang.String getDescription()
          { return "*.agi"; }
      });
      
      int ret = ofd.showOpenDialog(this);
      
      switch (ret)
      {
        case  JFileChooser.APPROVE_OPTION:
          String s = "" + ofd.getSelectedFile().getAbsolutePath();
          agiFileField.setText(s);
          break;
      }

    }
    else if (evt.getActionCommand().equals("ascii.file"))
    {
      JFileChooser ofd = new JFileChooser("C:\\Pfdata\\ArpentGIS\\Export");
      ofd.addChoosableFileFilter(new javax.swing.filechooser.FileFilter() {
          public boolean accept(File f) { 
            if (f.isDirectory()) return true;
            return f.getName().toLowerCase().endsWith(".pos"); 
          }
          public java.lang.String getDescription()
          { return "*.pos"; }
      });

      int ret = ofd.showOpenDialog(this);
      
      switch (ret)
      {
        case  JFileChooser.APPROVE_OPTION:
          String s = "" + ofd.getSelectedFile().getAbsolutePath();
          posFileField.setText(s);
          break;
      }
      
    }
    else if (evt.getActionCommand().equals("pfo.correct.export"))
    {
      try
      {
        String s[] = null;
        File f = new File("C:\\Program Files\\Trimble\\GPS Pathfinder Office\\batch.exe");
        File f2 = new File("C:\\Program Files\\GPS Pathfinder Office 3.10\\batch.exe");
        if (f.exists())
          s = new String[] { "C:\\Program Files\\Trimble\\GPS Pathfinder Office\\batch.exe", "ArpentGIS" };
        else
        if (f2.exists())
          s = new String[] { "C:\\Program Files\\GPS Pathfinder Office 3.10\\batch.exe", "ArpentGIS" };
        Runtime.getRuntime().exec(s);
      }
      catch (IOException e)
      { e.printStackTrace(); }
    }
    else if (evt.getActionCommand().equals("correct"))
    {
      if (correctFile())
        JOptionPane.showMessageDialog(
            this, 
            correctedCount+" positions corrigées ("+correctedCount+"/"+totalPoints+").", 
            "ArpentGIS",
            JOptionPane.INFORMATION_MESSAGE);
    }
    
  }
  
  /**
   * Perform the correction, once all files have been selected.
   * It will generate a .agi file with the suffix .COR, and returns false, with a message, when
   * the POS or the AGI file cannot be read.
   */
  private boolean correctFile()
  {
    totalPoints = 0;
    correctedCount = 0;
    
    BufferedReader inputReader = null;
    String line = null;
    
    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    
    gpsPoints = new Vector ();
    try {
      inputReader = new BufferedReader(new FileReader(posFileField.getText()));
      while ((line = inputReader.readLine()) != null)
      {
        System.out.println(line);
        String t[] = line.split(",");
        if (t.length == 5)
        {
          int cId = Integer.parseInt(t[0]);
          double cx = Double.parseDouble(t[1]);
          double cy = Double.parseDouble(t[2]);
          double cz = Double.parseDouble(t[3]);
          Date cd   = df.parse(t[4]);
          Coordinate gc = new Coordinate(cy, cx, cz, cd);
          gpsPoints.addElement(gc);
          System.out.println("gc: "+gc);
        }
      }
      inputReader.close();
      inputReader = null;
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Impossible de lire le fichier POS :\n" + posFileField.getText(), "ArpentGIS", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    
    // lire le fichier AGI et créer le fichier corrigé
    try{
    StringBuffer sb = new StringBuffer();
    inputReader = new BufferedReader(new FileReader(agiFileField.getText()));
    while ((line = inputReader.readLine()) != null)
    {
      
      if (line.indexOf("<point x=") != -1)
      {
        // correction commune à tous les points
        GpsRecord agc = GpsRecord.parse(line);
        
        Coordinate c = new Coordinate(agc.posX, agc.posY, agc.posZ, agc.date);
        Coordinate corrected = c;
        totalPoints++;
        
        corrected = findNearestPoint(c);
        
        // point avec date de fin : X et Y remplacés par la moyenne des positions de l'intervalle
        if (agc.endDate != null)
        {
          System.out.println(" CORR MOY SOMMETS, agc.dateEnd: "+agc.endDate);
          
          GeoPolygon poly = new GeoPolygon();
          // ajouter tous les compteurs dont la date est dans l'intervalle (inclus)
          
          for (Enumeration points = gpsPoints.elements(); points.hasMoreElements();)
          {
            Coordinate point = (Coordinate)points.nextElement();
            if ((point.date.after(agc.date) || point.date.equals(agc.date)) && (point.date.before(agc.endDate) || point.date.equals(agc.endDate)))
            {
              System.out.println(" CORR MOY SOMMETS: "+point);
              poly.addPoint(point.x, point.y);
            }
          }
          
          GeoPoint moyPoint = new GeoPoint(0, 0);
          for (int k = 0; k < poly.numPoints; k++)
            moyPoint.set(moyPoint.x + poly.xs[k] / poly.numPoints, moyPoint.y + poly.ys[k] / poly.numPoints);
          System.out.println(" CORR MOY SOMMETS, moyPoint: "+moyPoint);
          
          corrected = new Coordinate(moyPoint.x, moyPoint.y, corrected.z, agc.date); // ne corriger que X et Y
          System.out.println(" CORR MOY SOMMETS, CORRECTED: "+corrected);
        }
        
        sb.append(
          "      <point "+
            "x=\""+corrected.x+"\" "+
            "y=\""+corrected.y+"\" "+
            "z=\""+corrected.z+"\" "+
            "date=\""+GpsRecord.extractValue(line,"date")+"\" "+
            "time=\""+GpsRecord.extractValue(line,"time")+"\" "+
            "pdop=\""+GpsRecord.extractValue(line,"pdop")+"\" "+
            "dgps=\""+GpsRecord.extractValue(line,"dgps")+"\" "+
            "sat=\""+GpsRecord.extractValue(line,"sat")+"\" "+
            "speed=\""+GpsRecord.extractValue(line,"speed")+"\" "+
            "offset=\""+GpsRecord.extractValue(line,"offset")+"\" "+
            "offset_dir=\""+GpsRecord.extractValue(line,"offset_dir")+"\""+
          "/>"
        );
        sb.append("\r\n");
      }
      else
      if (line.indexOf("<stats entities=") != -1)
      {
        sb.append(line);
        sb.append("\r\n");
        
        sb.append("  <ssf correction=\"1\" />");
        sb.append("\r\n");
      }
      else
      {
        sb.append(line);
        sb.append("\r\n");
      }
      
    }
    inputReader.close();
    inputReader = null;
    
    String s = agiFileField.getText();
    
    if (!FileUtils.writeFile(s.substring(0,s.lastIndexOf(".")) + ".COR.agi", sb.toString()))
      throw new IOException(s);
  } catch (Exception e) {
    e.printStackTrace();
    JOptionPane.showMessageDialog(this, "Impossible de corriger le fichier AGI :\n" + agiFileField.getText(), "ArpentGIS", JOptionPane.ERROR_MESSAGE);
    return false;
  }
  return true;
  }
  
  /**
   * Find nearest point and correct.
   */
  private Coordinate findNearestPoint(Coordinate c)
  {
    Coordinate nearest = c;
    int diff = 1000;
    for (Enumeration points = gpsPoints.elements(); points.hasMoreElements();)
    {
      Coordinate point = (Coordinate)points.nextElement();
      
      int d = Math.abs((int)((point.date.getTime() - c.date.getTime()) / 1000));
      if (d < diff)
      {
        diff = d;
        nearest = point;
      }
    }
    
    // largeur de la fenêtre...
    if (diff > 10)
    {
      nearest = c;
    }
    else
    {
      correctedCount++;
    }
    
    if (nearest == c)
      System.out.println("@@ NOT CORRECTED, gc: "+c+" - "+diff);
    
    return nearest;
  }
  
}
