/*
 * Reads a track file in the .agi text format line by line and shows an HTML report of each
 * entity's GPS records, while building a parallel semicolon-separated text in csvText. The
 * constructor stores the application and the mode, then buildUi lays out the heading, toolbar,
 * projection combo and report pane and shows the frame. Toolbar buttons reach actionPerformed
 * through their action commands. "open agi" runs loadAgi with the chosen file and the projection
 * selected in the combo. The two save commands write whatever the last load left in reportPane and
 * csvText. analysisMode decides which statistics block loadAgi emits for each entity, and static
 * helpers pull quoted attribute values and format numbers and durations.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

/**
 * Acts as the ActionListener for its own toolbar buttons; buildUi registers this frame on each of
 * them.
 */
public class AgiAnalyserFrame extends JFrame implements ActionListener 
{
  /**
   * Gives access to localized strings, the current project's projection and settings such as the
   * time zone read while parsing points.
   */
  public Arpenter app;
  // analysis mode: 1 = trajectory report, 2 = report with GPS quality statistics
  public int analysisMode;
  /**
   * Holds the HTML report; loadAgi replaces its whole text once per file, and "save html" writes
   * that text to disk.
   */
  public JEditorPane reportPane;
  /**
   * Its index lines up with ProjectIO.projectionNames, and the same index is used into
   * ProjectIO.projectionEntries to pick the projection passed to loadAgi.
   */
  public JComboBox coordSystemCombo;
  
  // the text in the CSV format
  public String csvText = "";

  /**
   * analysisMode must be assigned before buildUi runs, because buildUi reads it to choose the
   * heading label.
   */
  public AgiAnalyserFrame(Arpenter app, int analysisMode)
  {
    super("ArpentGIS-PC - "+app.strings.getString("dialog.agi_analyser.title"));

    this.app = app;
    this.analysisMode = analysisMode;
    
    buildUi();
  }	
	
	/**
	 * Ends with setVisible(true), so constructing the frame is enough to display it.
	 */
	public void buildUi()
	{
      // load frame icon
      setIconImage(new ImageIcon("images/arpenter_icon_32x32.gif").getImage());

      JComponent panel;
      GridBagLayout gridbag;
	  JScrollPane scr;
      Border etchedBorder, emptyBorder;	  
	  JButton bttn;
	  JToolBar toolBar;
	  JLabel label;
	  JSeparator sep;

      // build and show dialog
      gridbag = new GridBagLayout();
      panel = new JPanel(gridbag);

      getContentPane().add(panel, BorderLayout.CENTER);

      // empty border & etched border for input panel
      emptyBorder = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
      etchedBorder = BorderFactory.createEtchedBorder();

      // Nests borders: 5-pixel empty margin outside, an etched line, then 5 pixels of inner
      // padding.
      panel.setBorder( BorderFactory.createCompoundBorder(
      BorderFactory.createCompoundBorder( emptyBorder, etchedBorder ), 
	  emptyBorder ) );
	  
	  label = null;
	  // Only modes 1 and 2 have a heading text from the localized strings.
	  if (analysisMode==1) {
		  // set dialog title
	      label = new JLabel( app.strings.getString("dialog.agi_analyser.label1") );	
	  }
	  else
      if (analysisMode==2) {
		  // set dialog title
	      label = new JLabel( app.strings.getString("dialog.agi_analyser.label2") );	
	  }
      AppUtil.addGridBagComponentDefault (panel, label, 1.0, 0,0, 4, 0, 0);

	  sep = new JSeparator(SwingConstants.HORIZONTAL);
      AppUtil.addGridBagComponentDefault (panel, sep, 1.0, 0,0, 4, 0, 0);	  
	  
      // tool bar
      toolBar = new JToolBar();
      // A floatable toolbar can be dragged out of the frame by the user.
      toolBar.setFloatable(true);
      AppUtil.addGridBagComponentDefault (panel, toolBar, 1.0, 0,0, 4, 0, 0);

      bttn = new JButton(app.strings.getString("dialog.agi_analyser.open") );	
      bttn.setIcon(new ImageIcon("images/open.gif"));
	  bttn.setToolTipText(app.strings.getString("dialog.agi_analyser.tip.open"));
      // Each action command string must match the comparison in actionPerformed; renaming one side
      // alone makes the button do nothing.
      bttn.setActionCommand("open agi");
      bttn.addActionListener(this);
      toolBar.add(bttn);

      bttn = new JButton("HTML");
      bttn.setIcon(new ImageIcon("images/save.gif"));
	  bttn.setToolTipText("Exporter le rapport au format HTML...");
      bttn.setActionCommand("save html");
      bttn.addActionListener(this);
      toolBar.add(bttn);
	  	  
      bttn = new JButton("CSV");
      bttn.setIcon(new ImageIcon("images/save.gif"));
	  bttn.setToolTipText("Exporter le rapport au format CSV...");
      bttn.setActionCommand("save csv");
      bttn.addActionListener(this);
      toolBar.add(bttn);
	  
      // tool bar separator
      toolBar.addSeparator();

	  // input and output coordinate system 
	  coordSystemCombo = new JComboBox(ProjectIO.projectionNames);
	  // Index 3 is selected first so the combo has a selection before
	  // SettingsDialog.selectProjection is asked to match the project's projection.
	  coordSystemCombo.setSelectedIndex(3);
	  SettingsDialog.selectProjection(coordSystemCombo, app.project.projection);	    
      toolBar.add(coordSystemCombo);	  
	  
      toolBar.addSeparator();
	  	  
      bttn = new JButton( new ImageIcon("images/exit.gif") );	
	  bttn.setToolTipText(app.strings.getString("dialog.agi_analyser.tip.close") );	  
      bttn.setActionCommand("cancel");
      bttn.addActionListener(this);
      toolBar.add(bttn);	  
	  
	  // The text/html content type makes setText in loadAgi render the tags instead of showing
	  // them as text.
	  reportPane = new JEditorPane("text/html", "");
	  reportPane.setEditable(false);
	  reportPane.setPreferredSize(new Dimension(550,400));
	  reportPane.setMaximumSize(new Dimension(50,50));
	  reportPane.setMinimumSize(new Dimension(50,50));
	  
	  scr = new JScrollPane(reportPane);
	  scr.getViewport().setViewSize(new Dimension(50,50));

      // Passed with two 1.0 weights and GridBagConstraints.BOTH, so the scrolled report takes the
      // space left by the heading, separator and toolbar.
      AppUtil.addGridBagComponent (panel, scr, 1.0, 1.0, 0, 0, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0);
	  
      // pack
      this.pack();
      // pack runs first so the frame has its final size when it is centered.
      AppUtil.centerWindow(this);
      // show
      this.setVisible(true);
	} 

  	/**
  	 * Dispatches on the action command set in buildUi; each branch handles one button.
  	 */
  	public void actionPerformed(ActionEvent event)
	{
	  String str;

	  str = event.getActionCommand();

	  // open AGI file
      if (str.equals("open agi")) {
	    	
		// create file chooser
		File f = new File(Settings.projectsDir);
		JFileChooser chooser = new JFileChooser(f);

		// add available filters
		chooser.addChoosableFileFilter( new FileFilter() {
			// Directories are accepted so the user can browse into them; the lower-cased name
			// check makes "TRACK.AGI" match as well as "track.agi".
			public boolean accept(File file)
			{
				if (file.isDirectory()) 
					return true;
				String ext = file.getName().toLowerCase();
				if  (ext.endsWith(".agi"))
					return true;
				else 
					return false;
			}
			
			public String getDescription()
			{
				return "*.agi";
			}
		});	   				
		// show dialog and check return value	
		switch ( chooser.showOpenDialog(this) )
		{
			case JFileChooser.APPROVE_OPTION:
			// Only APPROVE_OPTION acts; cancelling leaves the current report untouched. The combo
			// index read here picks the matching projection entry.
			this.loadAgi(chooser.getSelectedFile(), ProjectIO.projectionEntries[coordSystemCombo.getSelectedIndex()]);
			break;
		}
	  }
	  else
      // save HTML report
      if (str.equals("save html")) {

		  File outputFile;
	  	
		  // create file chooser
		  JFileChooser chooser = new JFileChooser(new File(Settings.projectsDir));
		  // show dialog and check return value	
		  switch ( chooser.showSaveDialog(this) )
		  {
			// On approve, a name ending in ".html" or ".htm" in any case is kept, while "report"
			// becomes "report.html" and "report.txt" becomes "report.txt.html".
			case JFileChooser.APPROVE_OPTION:
			{
				// get output file
				outputFile = chooser.getSelectedFile();

				// add default extension if necessary
				if ( !outputFile.getName().toLowerCase().endsWith(".html") && !outputFile.getName().toLowerCase().endsWith(".htm") ) 
					outputFile = new File( chooser.getSelectedFile().getAbsolutePath()+".html");
			
				// write to disk
				FileUtils.writeFile( outputFile.getAbsolutePath(), reportPane.getText() );	

				// open Windows Explorer				
				try {
					// get the parent directory
					File parent = outputFile.getParentFile();

					// build and execute the Windows Explorer command
					String[] command = { "explorer", parent.getAbsolutePath() };
					// Opens the folder holding the saved file in Windows Explorer; any Throwable
					// from this, for example when no such command exists, is swallowed, so the
					// file write above is not affected.
					Runtime.getRuntime().exec(command);
				} catch (Throwable ig) {}
				
			}
			break;			
		}		  
	  }
	  else
	  // save report to CSV
      if (str.equals("save csv")) {

		  File outputFile;
	  	
		  // create file chooser
		  JFileChooser chooser = new JFileChooser(new File(Settings.projectsDir));
		  // show dialog and check return value	
		  switch ( chooser.showSaveDialog(this) )
		  {
			// Same flow as the HTML export but writes csvText: "data" becomes "data.csv", while
			// "DATA.CSV" is kept.
			case JFileChooser.APPROVE_OPTION:
			{
				// get output file
				outputFile = chooser.getSelectedFile();

				// add default extension if necessary
				if ( !outputFile.getName().toLowerCase().endsWith(".csv") ) 
					outputFile = new File( chooser.getSelectedFile().getAbsolutePath()+".csv");
			
				// write to disk
				FileUtils.writeFile( outputFile.getAbsolutePath(), csvText );	

				// open Windows Explorer				
				try {
					// get the parent directory
					File parent = outputFile.getParentFile();

					// build and execute the Windows Explorer command
					String[] command = { "explorer", parent.getAbsolutePath() };
					// Shows the containing folder, with failures ignored as in the HTML branch.
					Runtime.getRuntime().exec(command);
				} catch (Throwable ig) {}
			}
			break;
			}
	  }	  
	  else
	  // cancel button
      if (str.equals("cancel")) {
        // Closes and releases this frame; the loaded report is discarded with it.
        this.dispose();
	  }	  
	}

	/**
	 * Parses by line prefixes rather than with an XML parser, as a small state machine. An
	 * "<entity type=" line opens a feature, creating its shape, record list and attribute table.
	 * While open, "<point x=" lines become GpsRecords and "<attrib name=" lines fill the table. A
	 * "</entity" line computes lengths, appends one report section per the mode and clears the
	 * state. csvText is reset at the start, and the HTML is set on reportPane only after the whole
	 * file has been read.
	 */
	public void loadAgi(File inputFile, Projection projection)
	{
	  double x, y, z;
	  GeoPolygon currentPolygon;
	  Polyline currentPolyline;
	  GeoPoint currentPoint;
	  String k, v, str, line;
	  boolean inAttribs = false;
	  String area, human_area;
	  Coordinate coordinateProj;
	  Hashtable attribs=null;
	  FileInputStream fileStream;
	  InputStreamReader reader;
	  BufferedReader in;
      GpsRecord record;    
	  ItemList pathItems, polygonItems;
	  SimpleDateFormat gpsTimestampFormat;
	  
      // report
	  String reportText;
	  DateFormat dateFormat;
	  TimeZone timeZone;
	  float avgSpeed, maxSpeed, minhPdop, maxhPdop, avgPdop, avgSatellite;
	  int minSatellite, maxSatellite, DGPSCount, offsetCount;
	  float DGPSPercent;	
	  Date startDate, endDate;
	  
	  // setup text fields separator for CSV
	  final String separator = ";";
	  
	  try
	  {
	    // open input GIS file
	    fileStream = new FileInputStream( inputFile );
	    // Decodes the file as UTF-8 whatever the platform's default charset is.
	    reader = new InputStreamReader(fileStream,"UTF-8"); // UTF-8
		// create buffered reader
	    in = new BufferedReader(reader);
		
		currentPolygon = null;
		currentPolyline = null;
		currentPoint = null;
		// Parses the record's date and time attributes after they are joined with one space, so
		// together they must fit "yyyy-MM-dd HH:mm:ss".
		gpsTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		pathItems = null;
		polygonItems = null;

		// report display
		reportText = "<html>";
		// note: force Windows font family consistency for all HTML elements (tables included !)
		str = "<font face=\"Tahoma, sans-serif\" size=\"-1\">";
		// The opening html and font tags are closed by the "</font></html>" appended after the
		// loop.
		reportText = reportText + str;
		
		// date format
	    dateFormat = DateFormat.getDateTimeInstance(
			   DateFormat.SHORT,
			   DateFormat.MEDIUM,
			   new Locale("fr","FR"));
		// reset the CSV string
		csvText = "";
	    			
	    // Each line is trimmed before the prefix tests, so indentation in the file does not
	    // matter.
	    while ((line = in.readLine()) != null)
	    {
		  // clean line
		  str = line.trim();
		  
		  // Point and attrib lines are only read between an entity's opening and closing lines;
		  // outside an entity they are skipped.
		  if ( inAttribs )
		  {
		  	if ( str.startsWith("<point x=") )
		  	{
		  	  x = Double.parseDouble( extractAttribute(str,"x") );
		  	  y = Double.parseDouble( extractAttribute(str,"y") );
		  	  z = Double.parseDouble( extractAttribute(str,"z") );
		  	  
			  // reproject to user selected coordinate system
			  if ( projection.code==0 )
				coordinateProj = new Coordinate(x,y,z);
			  else
			  	coordinateProj = Projection.project( new Coordinate(x,y,z), projection );
			  		  	  	  
			  record = new GpsRecord();
			  record.posX = coordinateProj.x;
			  record.posY = coordinateProj.y;
			  record.posZ = coordinateProj.z;
			  // The speed value is multiplied by 1.852 to turn knots into km/h, e.g. 10 knots
			  // gives 18.52 km/h.
			  record.speedKmh = Float.parseFloat( extractAttribute(str,"speed") ) * 1.852F;	
			  record.pdop = Float.parseFloat( extractAttribute(str,"pdop") );
			  record.offset = Float.parseFloat( extractAttribute(str,"offset") );
			  record.offsetDirection = Integer.parseInt( extractAttribute(str,"offset_dir") );
			  record.date = gpsTimestampFormat.parse( extractAttribute(str,"date")+" "+extractAttribute(str,"time") );
			  
			  // all dates are assumed to be in the configured time zone
	          timeZone = TimeZone.getTimeZone(app.getSetting("timezone","Europe/Paris"));
			  record.date = AppUtil.applyZoneOffset(record.date, timeZone);			  
			  
			  record.satelliteCount = Integer.parseInt( extractAttribute(str,"sat") );
			  record.dgpsMode = Integer.parseInt( extractAttribute(str,"dgps") );
			  			  			  
			  // The record goes to whichever shape is open, tested polygon first. Polygons keep
			  // records in polygonItems, lines and points in pathItems. A point entity's geometry
			  // is overwritten by each set call, so only its last position remains, while every
			  // record is still listed.
			  if ( currentPolygon!=null )
			  {
				  currentPolygon.addPoint(coordinateProj.x,coordinateProj.y); 
			  	  
				  // update feature item list
				  polygonItems.addItem(record);
			  }
			  else
			  if ( currentPolyline!=null )
			  {
				  currentPolyline.addPoint(coordinateProj.x,coordinateProj.y); 
				  
				  // update feature item list
				  pathItems.addItem(record);
			  }
			  else
			  if ( currentPoint!=null )
			  {
				  currentPoint.set(coordinateProj.x,coordinateProj.y); 
				  
				  // update feature item list
				  pathItems.addItem(record);
			  }			  			  			   	  
		  	}
		  	else
		  	if ( str.startsWith("<attrib name=") )
		  	{
			  // Stores the attribute by name with its value; the type attribute is not kept.
			  k = extractAttribute(str,"name");
			  v = extractAttribute(str,"value");
			  extractAttribute(str,"type");
			  
			  // add attribute to feature hashtable
	  		  attribs.put(k,v);
	  		  		  			  		  
		  	}
		  }
		  
		  if ( str.startsWith("<document name=") )
		  {
			// extract document name
			k = extractAttribute(str,"name");
		  }
		  else
		  if ( str.startsWith("<entity type=") )
		  {
		  	// Marks the entity as open. The type attribute picks the shape: "area", "line" or
		  	// "point". Any other type leaves all three shapes null, so its point lines are read
		  	// but stored nowhere and no report section is written for it.
		  	inAttribs = true;
			
		  	// is this entity an area or a line or a point ?
			if ( extractAttribute(str,"type").equals("area") )
			{
				currentPolygon = new GeoPolygon();				
				// Polygons use SimpleItemList, lines and points ItemList; both are read later
				// through their items with firstElement, lastElement and elements.
				polygonItems = new SimpleItemList();
			}
			else
			if ( extractAttribute(str,"type").equals("line") )
			{ 
				currentPolyline = new Polyline();				
				pathItems = new ItemList();
			}
			else
			if ( extractAttribute(str,"type").equals("point") )
			{
				currentPoint = new GeoPoint();				
				pathItems = new ItemList();
			}
			
			// initiate attributes holder
			attribs = new Hashtable();
		  }
		  else
		  if ( str.startsWith("</entity") )
		  {
		  	// finish to fill geoshape data
			area = "";
			
			// A polygon ring is closed by appending the first vertex when the last differs:
			// (0,0),(10,0),(10,10) gets a fourth vertex (0,0) before its length is stored as
			// Perimetre.
			if ( currentPolygon!=null )
			{
				human_area = "Polygone";
				
                if ( currentPolygon.numPoints>0 )
				{
				    // complete polygon
				    if ( currentPolygon.xs[0]!=currentPolygon.xs[currentPolygon.numPoints-1] || currentPolygon.ys[0]!=currentPolygon.ys[currentPolygon.numPoints-1] )
			        {
				       currentPolygon.addPoint(currentPolygon.xs[0],currentPolygon.ys[0]);  
			        }					
					
					// truncate2 cuts rather than rounds, so a length of 123.456 is stored as
					// "123.45 m".
					attribs.put("Perimetre","" + truncate2( currentPolygon.getLength() ) + " m" );
				}
			}
			else
			if ( currentPolyline!=null )
			{
				human_area = "Ligne";
				// A line's length is stored as the Longueur attribute, truncated to two decimals.
				attribs.put("Longueur","" + truncate2( currentPolyline.getLength() ) + " m" );
			}
			else
			if ( currentPoint!=null )
			{
				human_area = "Point";
			}						
			
			// reset flags
			inAttribs = false;
			
			// time to post HTML table with all computed and extracted values !
			if ( (currentPolygon!=null || currentPolyline!=null) && analysisMode==1 )
			{
				// prepare to build report for current entity
				reportText = reportText + "<font face=\"Tahoma, sans-serif\" size=\"-1\">";

				// get item list (lines already keep theirs in pathItems)
				if ( currentPolygon!=null ) {
				   // Pointing pathItems at the polygon's records lets the code below read a single
				   // list for both shapes.
				   reportText = reportText + "<br><font face=\"Tahoma, sans-serif\" size=4 color=blue><b>Surface :</b></font>";
				   pathItems = polygonItems;
				}
				else if ( currentPolyline!=null ) {
				   reportText = reportText + "<br><font face=\"Tahoma, sans-serif\" size=4 color=blue><b>Ligne :</b></font>";
				}
				
				// get start/end points
				GpsRecord firstPoint = (GpsRecord)pathItems.items.firstElement();
				GpsRecord endPoint = (GpsRecord)pathItems.items.lastElement();
								
				// compute some local attributes
			    maxSpeed = 0;
			    avgSpeed = 0;			
			
				// parse all points and generate statistics for the recorded parcel
				Enumeration e = pathItems.items.elements();
		  		while ( e.hasMoreElements() )
				{
				    record = (GpsRecord)e.nextElement();
					
					maxSpeed = Math.max(maxSpeed,record.speedKmh);
										
					avgSpeed = avgSpeed + record.speedKmh;						
				}
			    // compute mean speed
		    	avgSpeed = avgSpeed / pathItems.items.size();

                startDate = firstPoint.date;
			    endDate = endPoint.date;				
				
				// populate the table with location data
				str = reportText;
				// str starts as the report so far and replaces reportText at the end. Each fact is
				// appended to both outputs; CSV rows have the form label;value with CRLF endings,
				// and coordinates take two value fields.
				str = str + "<br><b>Nom : "+attribs.get("Name")+"</b>";
				csvText = csvText + "Nom" + separator + attribs.get("Name") + "\r\n";
				
				if ( currentPolygon!=null )
				{
				  str = str + "<br><b>Longueur totale du trajet :</b> " + formatDecimal(currentPolygon.getLength()) + " m";
				}
				if ( currentPolyline!=null )
				{				
				  str = str + "<br><b>Longueur totale du trajet :</b> " + formatDecimal(currentPolyline.getLength()) + " m";
				}
				str = str + "<br><b>Nombre de coordonnées</b> : " + pathItems.items.size() + "";
				csvText = csvText + "Nombre de coordonnées" + separator + pathItems.items.size() + "\r\n";				
				
				str = str + "<br><b>Date et heure de début</b> : "+ dateFormat.format(startDate) +"";
				csvText = csvText + "Date et heure de début" + separator + dateFormat.format(startDate) + "\r\n";				
				
				str = str + "<br><b>Coordonnée du point de début</b> : X: " + formatDecimal(firstPoint.posX) + ", Y: " + formatDecimal(firstPoint.posY);
				csvText = csvText + "Coordonnée du point de début" + separator + formatDecimal(firstPoint.posX) + separator + formatDecimal(firstPoint.posY) + "\r\n";				
				
				str = str + "<br><b>Date et heure de fin</b> : "+ dateFormat.format(endDate) +"";
				csvText = csvText + "Date et heure de fin" + separator + dateFormat.format(endDate) + "\r\n";				
				
				str = str + "<br><b>Coordonnée du point d'arrivée</b> : X: " + formatDecimal(endPoint.posX) + ", Y: " + formatDecimal(endPoint.posY);
				csvText = csvText + "Coordonnée du point d'arrivée" + separator + formatDecimal(endPoint.posX) + separator + formatDecimal(endPoint.posY) + "\r\n";				
				
				// The duration is the millisecond gap divided by 1000 and truncated: 5025000 ms
				// gives 5025 seconds, shown as "1 h 23 mn 45 sec".
				str = str + "<br><b>Temps de parcours</b> : "+ formatDuration((int)((endDate.getTime() - startDate.getTime())/1000)) +"";
				csvText = csvText + "Temps de parcours" + separator + formatDuration((int)((endDate.getTime() - startDate.getTime())/1000)) + "\r\n";				
				
				// formatDecimal keeps at most two decimals, so a maximum of 18.5200 km/h shows as
				// "18.52".
				str = str + "<br><b>Vitesse maximale</b> : " + formatDecimal(maxSpeed) + " km/h";				
				csvText = csvText + "Vitesse maximale" + separator + formatDecimal(maxSpeed) + "\r\n";				
				
				str = str + "<br><b>Vitesse moyenne</b> : " + formatDecimal(avgSpeed) + " km/h";
				csvText = csvText + "Vitesse moyenne" + separator + formatDecimal(avgSpeed) + "\r\n";				
				
				csvText = csvText + "\r\n";
				
                // An OffsetType of "0" is reported as no offset; any other value is reported as an
                // offset.
                if ( attribs.get("OffsetType").equals("0") )	
                {
                    str = str + "<br><b>Déport</b> : non";			
                }
                else
                {					
				    str = str + "<br><b>Déport</b> : oui";			
                }					
				str = str + "<br><br><b>Données attributaires :</b>";
				// Lists the remaining attributes in Hashtable enumeration order, which does not
				// follow file order. Name and OffsetType are shown above, and the two computed
				// lengths are left out of this list.
				Enumeration keys = attribs.keys();
		  		while ( keys.hasMoreElements() )
				{
					k = (String)keys.nextElement();
					v = (String)attribs.get(k);
					
					// skip special attributes specific to trajectories
					if ( k.equals("OffsetType") )
					   continue;
					if ( k.equals("Name") )
					   continue;
					if ( k.equals("Longueur") )
					   continue;
					if ( k.equals("Perimetre") )
					   continue;
					
					str = str + "<br>" + k + " : "+v;
				}
				str = str + "<br><br>";
				str = str + "</font>";
				
				// finish HTML report
				reportText = str + "<hr>";				
	        }
			
			// Mode 2 also reports point entities, which mode 1 leaves out, and adds GPS quality
			// figures.
			if ( (currentPolygon!=null || currentPolyline!=null || currentPoint!=null) && analysisMode==2 )
			{
				// prepare to build report for current entity
				reportText = reportText + "<font face=\"Tahoma, sans-serif\" size=\"-1\">";

				// get item list (lines and points already keep theirs in pathItems)
				if ( currentPolygon!=null ) {
				   reportText = reportText + "<br><font face=\"Tahoma, sans-serif\" size=4 color=blue><b>Surface :</b></font>";
				   pathItems = polygonItems;
				}
				else if ( currentPolyline!=null ) {
				   reportText = reportText + "<br><font face=\"Tahoma, sans-serif\" size=4 color=blue><b>Ligne :</b></font>";
				}
				else if ( currentPoint!=null ) {
				   reportText = reportText + "<br><font face=\"Tahoma, sans-serif\" size=4 color=blue><b>Point :</b></font>";
				}				
				
				// get start/end points
				GpsRecord firstPoint = (GpsRecord)pathItems.items.firstElement();
				GpsRecord endPoint = (GpsRecord)pathItems.items.lastElement();
								
				// compute some local attributes
			    // maximum & minimum horizontal PDOP
			    minhPdop = 50;
		    	maxhPdop = 0;
		    	// average horizontal PDOP
		    	avgPdop = 0;

			    // maximum & minimum number of satellites
			    minSatellite = 20;
			    maxSatellite = 0;
			    // average satellite number
			    avgSatellite = 0;			

			    // number of DGPS points
			    DGPSCount = 0;
			    // number of points with offset
			    offsetCount = 0;

			    avgSpeed = 0;			
			
				// parse all points and generate statistics for the recorded parcel
				Enumeration e = pathItems.items.elements();
		  		while ( e.hasMoreElements() )
				{
				    record = (GpsRecord)e.nextElement();
					
				    // gather minimum & maximum horizontal PDOP
				    minhPdop = Math.min(minhPdop,record.pdop);
				    maxhPdop = Math.max(maxhPdop,record.pdop);
				    avgPdop = avgPdop + record.pdop;

				    // gather minimum & maximum number of satellites
				    minSatellite = Math.min(minSatellite,record.satelliteCount);
				    maxSatellite = Math.max(maxSatellite,record.satelliteCount);
				    avgSatellite = avgSatellite + (float)record.satelliteCount;

				    // update count of DGPS points
				    if ( record.dgpsMode==1 )
				      DGPSCount = DGPSCount + 1;
									
					// update offseted points
					if ( record.offset>0 )
					   offsetCount = offsetCount + 1;				  					
										
					// After the loop each sum is divided by the record count; with 4 records of
					// which 3 have dgps 1, DGPSCount is 3 and the percentage is 75.
					avgSpeed = avgSpeed + record.speedKmh;						
				}
				
			    // compute mean speed
		    	avgSpeed = avgSpeed / pathItems.items.size();
				
				// compute mean PDOP
				avgPdop = avgPdop / pathItems.items.size();
				
				// compute mean satellite count
				avgSatellite = avgSatellite / pathItems.items.size();					

				// compute % of DGPS points
				DGPSPercent = ((float)DGPSCount / (float)pathItems.items.size()) * 100;

                startDate = firstPoint.date;
			    endDate = endPoint.date;				
				
				// populate the table with location data
				str = reportText;
				str = str + "<br><b>Nom : "+attribs.get("Name")+"</b>";
				csvText = csvText + "Nom" + separator + attribs.get("Name") + "\r\n";
				
				if ( currentPolygon!=null )
				{
				  str = str + "<br><b>Longueur totale du trajet :</b> " + formatDecimal(currentPolygon.getLength()) + " m";
				}
				if ( currentPolyline!=null )
				{				
				  str = str + "<br><b>Longueur totale du trajet :</b> " + formatDecimal(currentPolyline.getLength()) + " m";
				}
				str = str + "<br><b>Nombre de coordonnées</b> : " + pathItems.items.size() + "";
				csvText = csvText + "Nombre de coordonnées" + separator + pathItems.items.size() + "\r\n";				
				
				str = str + "<br><b>Date et heure de début</b> : "+ dateFormat.format(startDate) +"";
				csvText = csvText + "Date et heure de début" + separator + dateFormat.format(startDate) + "\r\n";				
				
				str = str + "<br><b>Coordonnée du point de début</b> : X: " + formatDecimal(firstPoint.posX) + ", Y: " + formatDecimal(firstPoint.posY);
				csvText = csvText + "Coordonnée du point de début" + separator + formatDecimal(firstPoint.posX) + separator + formatDecimal(firstPoint.posY) + "\r\n";				
				
				str = str + "<br><b>PDOP min.</b> : " + formatDecimal(minhPdop) + "";				
				csvText = csvText + "PDOP min." + separator + formatDecimal(minhPdop) + "\r\n";				
				
				str = str + "<br><b>PDOP max.</b> : " + formatDecimal(maxhPdop) + "";
				csvText = csvText + "PDOP max." + separator + formatDecimal(maxhPdop) + "\r\n";				
				
				// Averages use formatPrecise with up to three decimals, so a mean PDOP of 1.23456
				// shows as "1.235".
				str = str + "<br><b>PDOP moyen</b> : " + formatPrecise(avgPdop) + "";
				csvText = csvText + "PDOP moyen" + separator + formatPrecise(avgPdop) + "\r\n";				
				
				str = str + "<br><b>Nombre min. de satellites</b> : " + minSatellite + "";
				csvText = csvText + "Nombre min. de satellites" + separator + minSatellite + "\r\n";				
				
				str = str + "<br><b>Nombre max. de satellites</b> : " + maxSatellite + "";
				csvText = csvText + "Nombre max. de satellites" + separator + maxSatellite + "\r\n";				
				
				str = str + "<br><b>Nombre moyen de satellites</b> : " + formatPrecise(avgSatellite) + "";
				csvText = csvText + "Nombre moyen de satellites" + separator + formatPrecise(avgSatellite) + "\r\n";				
				
				str = str + "<br><b>Nombre de positions en DGPS</b> : " + DGPSCount + "";
				csvText = csvText + "Nombre de positions en DGPS" + separator + DGPSCount + "\r\n";				
				
				str = str + "<br><b>% de positions en DGPS</b> : " + formatDecimal(DGPSPercent) + " %";	
				csvText = csvText + "% de positions en DGPS" + separator + formatDecimal(DGPSPercent) + "\r\n";				
				
				str = str + "<br><b>Nombre de positions avec déport</b> : " + offsetCount + "";	
				csvText = csvText + "Nombre de positions avec déport" + separator + offsetCount + "\r\n";				
				
				// Records without offset are the total minus those whose offset is above 0.
				str = str + "<br><b>Nombre de positions sans déport</b> : " + (pathItems.items.size()-offsetCount) + "";	
				csvText = csvText + "Nombre de positions sans déport" + separator + (pathItems.items.size()-offsetCount) + "\r\n";				
				
				str = str + "<br><b>Vitesse de déplacement moyenne</b> : " + formatDecimal(avgSpeed) + " km/h";
				csvText = csvText + "Vitesse de déplacement moyenne" + separator + formatDecimal(avgSpeed) + "\r\n";				
				
				csvText = csvText + "\r\n";
				
                // Uses the same OffsetType rule as mode 1 and the same attribute listing below.
                if ( attribs.get("OffsetType").equals("0") )	
                {
                    str = str + "<br><b>Déport</b> : non";			
                }
                else
                {					
				    str = str + "<br><b>Déport</b> : oui";			
                }					
				str = str + "<br><br><b>Données attributaires :</b>";
				Enumeration keys = attribs.keys();
		  		while ( keys.hasMoreElements() )
				{
					k = (String)keys.nextElement();
					v = (String)attribs.get(k);
					
					// skip special attributes specific to trajectories
					if ( k.equals("OffsetType") )
					   continue;
					if ( k.equals("Name") )
					   continue;
					if ( k.equals("Longueur") )
					   continue;
					if ( k.equals("Perimetre") )
					   continue;
					
					str = str + "<br>" + k + " : "+v;
				}
				str = str + "<br><br>";	
				str = str + "</font>";
				
				// finish HTML report
				reportText = str + "<hr>";				
	        }
			
			// reset feature temporary data buffers
	  	    currentPolygon = null;
			// Clearing every per-entity variable makes the next entity start with no shape,
			// records or attributes carried over.
			currentPolyline = null;
			currentPoint = null;
		    attribs = null;
			polygonItems = null;
			pathItems = null;
		  }		  
	    }	
		
		// close HTML document
		reportText = reportText + "</font></html>";
	    // The pane is filled once, after the whole file has been read.
	    reportPane.setText(reportText);		

		// close file
		in.close();
		fileStream = null;
	  }
	  catch (Exception e) {
        }	 		
	}

    // this function return the option value in the AGI XML instruction
    public static String extractAttribute(String xmlItem, String optionName)
    {
	  int i,j;
	
	  // Finds the first occurrence of the option name, then the next double quote after it and the
	  // quote after that, and returns the text between them. On `<attrib name="Name"
	  // value="A1"/>`, asking for "name" gives "Name" and asking for "value" gives "A1".
	  i = xmlItem.indexOf("\"",xmlItem.indexOf(optionName));
	  j = xmlItem.indexOf("\"",i+1);
	
	  return xmlItem.substring(i+1,j);
    }	
	
    // this function truncates the given value to two decimals
    public static double truncate2(double f)
    {
	   // Floors after scaling by 100: 12.349 gives 12.34, and -1.231 gives -1.24 because floor
	   // moves toward negative infinity.
	   return Math.floor(f*100) / 100;
    }

	// this function generates a representation with at most 2 decimal digits
	public static String formatDecimal(double d)
	{
       // "0.##" drops trailing zeros: 3.14159 gives "3.14" and 2.0 gives "2". The decimal
       // separator follows the default locale, e.g. "3,14" under French.
       DecimalFormat f = new DecimalFormat("0.##");
       return  f.format(d);	
    }

	// this function generates a representation with at most 3 decimal digits
	public static String formatPrecise(double d)
	{
       // Same as formatDecimal with one more decimal: 1.23456 gives "1.235".
       DecimalFormat f = new DecimalFormat("0.###");
       return  f.format(d);	
    }

    // returns a human readable version of durations in seconds
    public static String formatDuration(int seconds)
    {
	   // Chooses a form by range: under 60 s "45 sec"; under an hour without padding, 125 gives "2
	   // mn 5 sec"; under a day with zero-padded minutes and seconds, 3725 gives "1 h 02 mn 05
	   // sec"; otherwise days are added, 90061 gives "1 jour 1 h 01 mn 01 sec", and "jours" is
	   // used from 2 days on.
	   String str = "";

	   // seconds ?
	   if ( seconds < 60 )
	   {
	 	  str = str+seconds+" sec";
	   }
	   else
	   // minutes ?
	   if ( seconds < 60*60 )
	   {
         // The float division is truncated by the int cast: 125 gives 2 minutes, and 125 % 60
         // gives 5 seconds.
         int min = (int)((float)seconds/60f);
		 int sec = (int)((float)seconds%60f);		 
		 str = str+min+" mn "+sec+" sec";
	   }
	   else
	   // hours ?
	   if ( seconds < 60*60*24 )
	   {
         int hour = (int)((float)seconds/(60f*60f));
		 int min = (int)(((float)seconds%(60f*60f))/60f);
		 // Seconds are what remains after taking whole hours and minutes from the total.
		 int sec = seconds - hour*60*60 - min*60;
		 str = str+hour+" h "+(min<10?"0":"")+min+" mn "+(sec<10?"0":"")+sec+" sec";
	   }
	   else
	   {
		 // Integer division strips whole days, then each smaller unit is subtracted from the
		 // remainder in turn.
		 int days = seconds / (60*60*24);
		 int rest = seconds - days*60*60*24;
		 int hour = rest / (60*60);
		 rest = rest - hour*60*60;
		 int min = rest / (60);
		 rest = rest - min*60;
		 int sec = rest;
		 str = str+days+" jour"+(days>1?"s ":" ")+hour+" h "+(min<10?"0":"")+min+" mn "+(sec<10?"0":"")+sec+" sec";
	   }

	   return str;
    }	
	
}
