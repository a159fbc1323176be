package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Tâche thread pour faire les différents exports*/

public class ExportTask implements Runnable {
	public static int type = -1;
	public static Arpenter arpenter;
	public static File fileHdl;
	
	public ExportTask() {
		super();
	}

	public void run() {
		switch (type) {
		case 0 : 
			runGpsExport(arpenter, fileHdl);
			break;
		case 1 :
			runTextExport(arpenter, fileHdl);
			break;
		case 2 :
			runAgiExport(arpenter, fileHdl);
			break;
		case 3 :
			runDxfExport(arpenter, fileHdl);
			break;
		case 4 :
			runKmlExport(arpenter, fileHdl);
			break;
		case 5 :
			runMifExport(arpenter, fileHdl);
			break;
		}
	}
	
	
	public static File chooseExportDirectory(Arpenter arpenter) {
		JFileChooser fd = new JFileChooser();
		fd.setCurrentDirectory(new File(Settings.exportDir));
		fd.setDialogTitle(arpenter.strings.getString("dialog.saveas.export.title"));
		fd.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(fd.showDialog(arpenter.frame, arpenter.strings.getString("dialog.saveas.export.button"))==JFileChooser.APPROVE_OPTION) {
			return fd.getSelectedFile();
		} else {
			return null;
		}
	}
	
	public static File chooseExportFile(Arpenter arpenter) {
		JFileChooser fd = new JFileChooser();
		fd.setCurrentDirectory(new File(Settings.exportDir));
		fd.setDialogTitle(arpenter.strings.getString("dialog.saveas.export.title2"));
		
		if(fd.showDialog(arpenter.frame, arpenter.strings.getString("dialog.saveas.export.button"))==JFileChooser.APPROVE_OPTION) {
			return fd.getSelectedFile();
		} else {
			return null;
		}
	}
	
	public static JDialog showWaitDialog(Arpenter arpenter) {
		JDialog dWait = new JDialog(arpenter.frame, "ArpentGIS-PC - "+arpenter.strings.getString("dialog.export.wait"), false);
		JPanel p = new JPanel(new BorderLayout(5,5));

		p.setBorder(BorderFactory.createEmptyBorder(14, 20, 14, 20));
		p.add(new JLabel(arpenter.strings.getString("dialog.export.wait")), BorderLayout.CENTER);
		dWait.getContentPane().setLayout(new BorderLayout(5, 5));
		dWait.getContentPane().add(p, BorderLayout.CENTER);
		dWait.pack();
		AppUtil.centerWindow(dWait);
		dWait.setVisible(true);
		return dWait;
	}
	
	/** Échappe les caractères spéciaux XML d'une valeur d'attribut */
	private static String escapeXml(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int k=0; k<s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	
	
	public static void startGpsExport(Arpenter arpenter, File fileHdl) {
		ExportTask task = new ExportTask();
		ExportTask.type = 0;
		ExportTask.arpenter = arpenter;
		ExportTask.fileHdl = fileHdl;
		Thread t = new Thread(task);
		t.start();
	}
	
	public static void runGpsExport(Arpenter arpenter, File fileHdl) {
		JDialog dWait = showWaitDialog(arpenter);
		
		//Liste de fichiers gps à exporter
		String ts = System.getProperty("line.separator");  //chaine de retour à la ligne
		int geomId = 0;
		AppUtil.ensureDirectory(fileHdl);
		String wp = "";
		wp += ts;
		wp += "H  SOFTWARE NAME & VERSION"+ts;
		wp += "I  PCX5 2.09"+ts;
		wp += ts;
		wp += "H  R DATUM                IDX DA             DF             DX             DY             DZ"+ts;
		wp += "M  G WGS 84               121 +0.000000e+000 +0.000000e+000 +0.000000e+000 +0.000000e+000 +0.000000e+000"+ts;
		wp += ts;
		wp += "H  COORDINATE SYSTEM"+ts;
		wp += "U  LAT LON DEG"+ts;
		wp += ts;
		wp += "H  IDNT   LATITUDE    LONGITUDE    DATE      TIME     ALT   DESCRIPTION                              PROXIMITY     SYMBOL ;waypts"+ts;
		NumberFormat idFormat = new DecimalFormat("000000");
		NumberFormat latitudeFormat = new DecimalFormat("00.0000000",new DecimalFormatSymbols(Locale.US));
		NumberFormat longitudeFormat = new DecimalFormat("000.0000000",new DecimalFormatSymbols(Locale.US));
		DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy",Locale.US);
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss",Locale.US);
		for (int i=0; i<arpenter.themes.getCount(); i++) {
			LayerEntry le = (LayerEntry) arpenter.themes.get(i);
			Theme t = le.theme;
			if (t != null) {
				Layer l = t.layer;
				int extId[] = l.getIndices(l.getBounds(), 0);
				for (int j=0;j<extId.length;j++) {
					if (l instanceof IndexedShapeSource) {
						Geometry g = ((IndexedShapeSource)l).getGeometry(extId[j]);
						geomId ++;
						if ((g instanceof Polyline) || (g instanceof GeoPolygon)) {
							String wpt = "";
							wpt += ts;
							wpt += "H  SOFTWARE NAME & VERSION"+ts;
							wpt += "I  PCX5 2.09"+ts;
							wpt += ts;
							wpt += "H  R DATUM                IDX DA             DF             DX             DY             DZ"+ts;
							wpt += "M  G WGS 84               121 +0.000000e+000 +0.000000e+000 +0.000000e+000 +0.000000e+000 +0.000000e+000"+ts;
							wpt += ts;
							wpt += "H  COORDINATE SYSTEM"+ts;
							wpt += "U  LAT LON DEG"+ts;
							wpt += ts;
							wpt += "H  LATITUDE    LONGITUDE    DATE      TIME     ALT   ;track"+ts;
							Enumeration verts = ((GeoPolygon)g).getVertices().elements();
							while (verts.hasMoreElements()) {
								GeoPoint p0 = (GeoPoint)verts.nextElement();
								Coordinate coord = new Coordinate(p0.x, p0.y, 0.0d);
								coord = Projection.unproject(coord, arpenter.project.projection);
								double lat = coord.y;
								double lon = coord.x;
								
								String latStr = "";
								if (lat>0) {
									latStr += "N"+latitudeFormat.format(Math.abs(lat));
								} else {
									latStr += "S"+latitudeFormat.format(Math.abs(lat));
								}
								
								String lonStr = "";
								if (lon>0) {
									lonStr += "E"+longitudeFormat.format(Math.abs(lon));
								} else {
									lonStr += "W"+longitudeFormat.format(Math.abs(lon));
								}
								
								Date now = new java.util.Date();
								
								wpt += "T  "+latStr+" "+lonStr+" "+dateFormat.format(now).toUpperCase()+" "+timeFormat.format(now)+" 00000"+ts;
								
								Thread.currentThread().yield();
							}
							//Exporte le fichier .trk
							AppUtil.writeTextFile(fileHdl.getAbsolutePath()+File.separator+"CartoExplorer-"+AppUtil.replaceString(arpenter.project.name, " ", "_")+"-objet"+geomId+".trk", wpt);
						} else if (g instanceof GeoPoint) {
							GeoPoint p0 = (GeoPoint)g;
							Coordinate coord = new Coordinate(p0.x, p0.y, 0.0d);
							coord = Projection.unproject(coord, arpenter.project.projection);
							double lat = coord.y;
							double lon = coord.x;
							
							String latStr = "";
							if (lat>0) {
								latStr += "N"+latitudeFormat.format(Math.abs(lat));
							} else {
								latStr += "S"+latitudeFormat.format(Math.abs(lat));
							}
							
							String lonStr = "";
							if (lon>0) {
								lonStr += "E"+longitudeFormat.format(Math.abs(lon));
							} else {
								lonStr += "W"+longitudeFormat.format(Math.abs(lon));
							}
							
							Date now = new java.util.Date();
							
							wp += "W  "+idFormat.format(geomId)+" "+latStr+" "+lonStr+" "+dateFormat.format(now).toUpperCase()+" "+timeFormat.format(now)+" 00000                                          0.00000e+000  00018"+ts;
						}
					}
				}
			}
		}
		
		//Exporte les waypoints
		AppUtil.writeTextFile(fileHdl.getAbsolutePath()+File.separator+"CartoExplorer-"+AppUtil.replaceString(arpenter.project.name, " ", "_")+"-WayPoints.wpt", wp);
		dWait.dispose();
	}
	
	
	
	/**
	 * Exporte le projet en texte, coordonnées et données attributaires pour tous les objets (attention aux performances de la machine !).
	 * @param arpenter
	 */
	public static void runTextExport(Arpenter arpenter, File fileHdl) {
		JDialog dWait = showWaitDialog(arpenter);
		
		String ts = System.getProperty("line.separator");  //chaine de retour à la ligne
		int geomId = 0;
		AppUtil.ensureDirectory(fileHdl);
		
		for (int i=0; i<arpenter.themes.getCount(); i++) {
			LayerEntry le = (LayerEntry) arpenter.themes.get(i);
			Theme t = le.theme;
			if (t != null) {
				Layer l = t.layer;
				Attribute attrs[] = arpenter.themes.getAttributes(t);
				int extId[] = l.getIndices(l.getBounds(), 0);
				for (int j=0;j<extId.length;j++) {
					if (l instanceof IndexedShapeSource) {
						Geometry g = ((IndexedShapeSource)l).getGeometry(extId[j]);
						geomId ++;
						if ((g instanceof Polyline) || (g instanceof GeoPolygon) || (g instanceof GeoPoint)) {
							String wpt = "";
							wpt = "Latitude,Longitude,Données attributaires"+ts;
							Enumeration verts = g.getVertices().elements();
							while (verts.hasMoreElements()) {
								GeoPoint p0 = (GeoPoint)verts.nextElement();
								Coordinate coord = new Coordinate(p0.x, p0.y, 0.0d);
								coord = Projection.unproject(coord, arpenter.project.projection);
								wpt += ""+coord.y+","+coord.x+",";
								if (attrs != null) {
									for (int a=0; a<attrs.length; a++) {
										Attribute attr = attrs[a];
										wpt += ""+attr.getName().trim()+" : "+attr.getLabel(extId[j]).trim()+" - ";
									}
								}
								wpt = wpt.substring(0,wpt.length()-3);
								wpt += ts;
								Thread.currentThread().yield();
							}
							//Nom du fichier
							String ftype = "polygone";
							if (g instanceof Polyline) ftype = "ligne";
							if (g instanceof GeoPoint) ftype = "point";
							//Exporte le fichier texte
							AppUtil.writeTextFile(fileHdl.getAbsolutePath()+File.separator+"Texte2-"+AppUtil.replaceString(arpenter.project.name, " ", "_")+"-"+ftype+geomId+".txt", wpt);
						}
					}
				}
			}
		}
		dWait.dispose();
	}
	
	
	
	public static void startAgiExport(Arpenter arpenter, File fileHdl) {
		ExportTask task = new ExportTask();
		ExportTask.type = 2;
		ExportTask.arpenter = arpenter;
		ExportTask.fileHdl = fileHdl;
		Thread t = new Thread(task);
		agiThread = t;
		t.start();
	}

	/** The last .agi save started; it runs on its own thread. */
	public static Thread agiThread;

	/**
	 * Returns once the last .agi save has been written. On the event thread, events go on being
	 * dispatched meanwhile: the save shows and disposes its wait dialog through that thread.
	 */
	public static void waitForAgiExport() {
		final Thread t = agiThread;
		if (t != null && SwingUtilities.isEventDispatchThread()) {
			final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			Timer timer = new Timer(50, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!t.isAlive()) loop.exit();
				}
			});
			timer.start();
			loop.enter();
			timer.stop();
		}
		try {
			if (t != null) t.join();
		} catch (InterruptedException e) {
		}
	}

	
	public static void runAgiExport(Arpenter arpenter, File fileHdl) {
		JDialog dWait = showWaitDialog(arpenter);
		
		//Vérifie l'extension du fichier
		if(fileHdl!=null) {
			if(fileHdl.getName().toLowerCase().endsWith(".agi")==false) {
				fileHdl = new File(fileHdl.getAbsolutePath()+".agi");
			}
		}
		
		//End Of Line
		String eol = "\r\n";
		
		//Head
		String doc = "";
		doc += "<?xml version=\"1.0\"?>"+eol;
		doc += "<document name=\""+escapeXml(AppUtil.replaceString(arpenter.project.name, " ", "_"))+"\" description=\""+escapeXml(arpenter.project.description)+"\">"+eol;
		doc += "  <dictionary fileName=\"\"/>"+eol;
		doc += "  <raster fileName=\"\"/>"+eol;
		doc += "  <shapeFile fileName=\"\"/>"+eol;
		doc += "  <stats entities=\"$NB_ENT$\" positions=\"$POS$\"/>"+eol;
		
		//Exporte les couches dans un répertoire (si fileHdl=null)
		if(fileHdl==null) {
			AppUtil.ensureDirectory(new File(Settings.exportDir));
			File dir = new File(Settings.exportDir+File.separator+AppUtil.replaceString(arpenter.project.name, " ", "_"));
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		
		int positionCount = 0;
		int geomId = 0;
		
		for (int i=0; i<arpenter.themes.getCount(); i++) {
			LayerEntry le = (LayerEntry) arpenter.themes.get(i);
			Theme t = le.theme;
			if (t != null) {
				
				
				
				String className = t.name;
				if(className.indexOf("/")!=-1) {
					className = className.substring(className.lastIndexOf("/")+1, className.length());
				}
				
				Layer l = t.layer;
				Attribute attrs[] = arpenter.themes.getAttributes(t);
				int extId[] = l.getIndices(l.getBounds(), 0);
				
				for (int j=0;j<extId.length;j++) {
					if (l instanceof IndexedShapeSource) {
						Geometry g = ((IndexedShapeSource)l).getGeometry(extId[j]);
						geomId ++;
						if ((g instanceof Polyline) || (g instanceof GeoPolygon) || (g instanceof GeoPoint)) {
							
							String dataN = "";
							if (g instanceof Polyline) {
								dataN = "Ligne "+geomId+".";
								doc = doc + eol;
								doc = doc + "  <entity type=\"line\" class=\""+escapeXml(className)+"\">"+eol;
								doc = doc + "    <polyline>"+eol;
							} else if (g instanceof GeoPolygon) {
								dataN = "Surface "+geomId+".";
								doc = doc + eol;
								doc = doc + "  <entity type=\"area\" class=\""+escapeXml(className)+"\">"+eol;
								doc = doc + "    <polygon>"+eol;
							} else if (g instanceof GeoPoint) {
								dataN = "Point "+geomId+".";
								doc = doc + eol;
								doc = doc + "  <entity type=\"point\" class=\""+escapeXml(className)+"\">"+eol;
								doc = doc + "    <data>"+eol;
							}
							
							Enumeration verts = g.getVertices().elements();
							while (verts.hasMoreElements()) {
								GeoPoint p0 = (GeoPoint)verts.nextElement();
								Coordinate coord = new Coordinate(p0.x, p0.y, 0.0d);
								coord = Projection.unproject(coord, arpenter.project.projection);
								NumberFormat nF = new DecimalFormat("#.00000000", new DecimalFormatSymbols(Locale.US));
								doc += "      <point x=\""+nF.format(coord.x)+"\" y=\""+nF.format(coord.y)+"\" z=\""+nF.format(coord.z)+"\"/>"+eol;
								positionCount++;
							}
							if (g instanceof Polyline) {
								doc += "    </polyline>"+eol;
							} else if (g instanceof GeoPolygon) {
								doc += "    </polygon>"+eol;
							} else if (g instanceof GeoPoint) {
								doc += "    </data>"+eol;
							}

							boolean haveNom = false;
							if (attrs != null) {
								for (int a=0; a<attrs.length; a++) {
									Attribute attr = attrs[a];
									doc += "    <attrib name=\""+escapeXml(attr.getName().trim())+"\" value=\""+escapeXml(attr.getLabel(extId[j]).trim())+"\" type=\"text\"/>"+eol;
									if (attr.getName().trim().equals("Name")) {
										haveNom = true;
									}
								}
							}
							if (haveNom == false) {
								doc += "    <attrib name=\"Name\" value=\""+dataN+"\" type=\"text\"/>"+eol;
							}

							doc += "  </entity>"+eol;
						}
					}
				}
			}
		}
		
		doc = AppUtil.replaceString(doc, "$POS$", ""+positionCount);
		doc = AppUtil.replaceString(doc, "$NB_ENT$", ""+geomId);
		doc = doc + "</document>"+eol;
		
		
		try {
			doc = new String(doc.getBytes(), "UTF-8");
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		
		if(fileHdl==null) {
			String fileName = Settings.exportDir+File.separator+AppUtil.replaceString(arpenter.project.name, " ", "_")+File.separator+"AGI-"+AppUtil.replaceString(arpenter.project.name, " ", "_")+".agi";
			AppUtil.writeTextFile(fileName, doc);
		} else {
			AppUtil.writeTextFile(fileHdl.getAbsolutePath(), doc);
		}
		dWait.dispose();
	}

	
	
	
	public static void startDxfExport(Arpenter arpenter, File fileHdl) {
		ExportTask task = new ExportTask();
		ExportTask.type = 3;
		ExportTask.arpenter = arpenter;
		ExportTask.fileHdl = fileHdl;
		Thread t = new Thread(task);
		t.start();
	}
	
	
	public static void runDxfExport(Arpenter arpenter, File fileHdl) {

		Layer l;
		int extId[];
		
		try {
			JDialog dWait = showWaitDialog(arpenter);
			
			int geomId = 0;
			
			
			//Vérifie l'extension du fichier
			if(fileHdl!=null) {
				if(fileHdl.getName().toLowerCase().endsWith(".dxf")==false) {
					fileHdl = new File(fileHdl.getAbsolutePath()+".dxf");
				}
			}
			
			DxfWriter dxf = new DxfWriter(new FileOutputStream(fileHdl));
			dxf.writeHeader();
			dxf.writeTables();
			dxf.writeBlocks();
			dxf.beginEntities();
			
			
			for (int i=0; i<arpenter.themes.getCount(); i++) {
				LayerEntry le = (LayerEntry) arpenter.themes.get(i);
				Theme t = le.theme;
				if (t != null) {
					l = t.layer;
					
					Attribute attrs[] = arpenter.themes.getAttributes(t);
					extId = l.getIndices(l.getBounds(), 0);
					for (int j=0;j<extId.length;j++) {
						if (l instanceof IndexedShapeSource) {
							Geometry g = ((IndexedShapeSource)l).getGeometry(extId[j]);
							geomId ++;
							String dataN = "";
							
							if (attrs != null) {
								for (int a=0; a<attrs.length; a++) {
									Attribute attr = attrs[a];
									//Name remplace dataN
									if (attr.getName().trim().equals("Name")) {
										dataN = attr.getLabel(extId[j]).trim();
									}
								}
							}
							if ((g instanceof Polyline) || (g instanceof GeoPolygon)) {
								dxf.writePolygon((GeoPolygon)g, dataN);
							} else if (g instanceof GeoPoint) {
								dxf.writePoint((GeoPoint)g, dataN);
							}
							Thread.currentThread().yield();
						}
					}
				}
			}
			dxf.endEntities();
			dxf.writeEof();
			dxf.close();
			
			dWait.dispose();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	
	
	
	public static void startKmlExport(Arpenter arpenter, File fileHdl) {
		ExportTask task = new ExportTask();
		ExportTask.type = 4;
		ExportTask.arpenter = arpenter;
		ExportTask.fileHdl = fileHdl;
		Thread t = new Thread(task);
		t.start();
	}
	

	public static void runKmlExport(Arpenter arpenter, File fileHdl) {
		System.out.println("exportKML2 "+fileHdl);
		try {
			JDialog dWait = showWaitDialog(arpenter);
			
			int geomId = 0;

			//Vérifie l'extension du fichier
			if(fileHdl!=null) {
				if(fileHdl.getName().toLowerCase().endsWith(".kml")==false) {
					fileHdl = new File(fileHdl.getAbsolutePath()+".kml");
				}
			}

			KmlWriter kml = new KmlWriter(arpenter, new FileOutputStream(fileHdl));
			kml.writeHeader();

			for (int i=0; i<arpenter.themes.getCount(); i++) {
				LayerEntry le = (LayerEntry) arpenter.themes.get(i);
				Theme t = le.theme;
				System.out.println("t "+t);
				if (t != null) {
					Layer l = t.layer;

					Attribute attrs[] = arpenter.themes.getAttributes(t);
					int extId[] = l.getIndices(l.getBounds(), 0);
					for (int j=0;j<extId.length;j++) {
						if (l instanceof IndexedShapeSource) {
							Geometry g = ((IndexedShapeSource)l).getGeometry(extId[j]);
							geomId ++;

							OrderedMap attrMap = new OrderedMap();
							String dataN = "";
							if (attrs != null) {
								for (int a=0; a<attrs.length; a++) {
									Attribute attr = attrs[a];
									if (attr.getName().trim().equals("Name")) {
										dataN = attr.getLabel(extId[j]).trim();
									} else {
										attrMap.put(attr.getName(),attr.getLabel(extId[j])); 
									}
								}
							}
							if (dataN.equals("")) {
								dataN = "Objet "+geomId;
							}
							if (g instanceof Polyline) {
								kml.addPolyline((GeoPolygon)g,dataN,attrMap);
							} else if (g instanceof GeoPolygon) {
								kml.addPolygon((GeoPolygon)g,dataN,attrMap);
							} else if (g instanceof GeoPoint) {
								kml.addPlacemark((GeoPoint)g,dataN,attrMap);
							}
							Thread.currentThread().yield();
						}
					}
				}
			}
			kml.writeFooter();
			kml.close();

			dWait.dispose();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	



	
	public static void startMifExport(Arpenter arpenter, File fileHdl) {
		ExportTask task = new ExportTask();
		ExportTask.type = 5;
		ExportTask.arpenter = arpenter;
		ExportTask.fileHdl = fileHdl;
		Thread t = new Thread(task);
		t.start();
	}
	

	public static void runMifExport(Arpenter arpenter, File fileHdl) {
		System.out.println("exportKML2 "+fileHdl);
		try {
			JDialog dWait = showWaitDialog(arpenter);
			
			String ts = System.getProperty("line.separator"); // chaine de retour à la ligne
			int geomId = 0;

			NumberFormat nF = new DecimalFormat("#.00000000", new DecimalFormatSymbols(Locale.US));
			
			for (int i=0; i<arpenter.themes.getCount(); i++) {
				LayerEntry le = (LayerEntry) arpenter.themes.get(i);
				Theme t = le.theme;
				System.out.println("t "+t);
				if (t != null) {
					String className = t.name;
					if(className.indexOf("/")!=-1) {
						className = className.substring(className.lastIndexOf("/")+1, className.length());
					}
					
					File fMIF = new File(fileHdl.getAbsolutePath()+"_"+className+".mif"); 
					File fMID = new File(fileHdl.getAbsolutePath()+"_"+className+".mid");
					System.out.println(" fMIF: "+fMIF);
					System.out.println(" fMID: "+fMID);
					
					//Contenu des fichiers MIF et MID
					
					Layer l = t.layer;

					Attribute attrs[] = arpenter.themes.getAttributes(t);
					
					StringBuffer mif = new StringBuffer();
					mif.append("VERSION 300"+ts);
					mif.append("Charset \"WindowsLatin1\""+ts);
					mif.append("DELIMITER \";\""+ts);
					if(arpenter.project.projection.code!=0) {
						mif.append("COORDSYS NONEARTH UNITS \"m\""+ts);
					}
					if(attrs!=null) {
						mif.append("COLUMNS "+attrs.length+ts);
						for(int a=0;a<attrs.length;a++) {
							String columnName = AppUtil.replaceString(attrs[a].getName(), " ", "_");
							columnName = AppUtil.replaceString(columnName, "'", "_");
							mif.append("  "+columnName+"  CHAR (50)"+ts);
						}
					}
					mif.append("DATA"+ts);
					mif.append(ts);
					
					StringBuffer mid = new StringBuffer();
					
					int extId[] = l.getIndices(l.getBounds(), 0);
					for (int j=0;j<extId.length;j++) {
						if (l instanceof IndexedShapeSource) {
							Geometry g = ((IndexedShapeSource)l).getGeometry(extId[j]);
							
							if (g instanceof Polyline || g instanceof GeoPolygon || g instanceof GeoPoint) {
								Vector gVert = g.getVertices();
								if (g instanceof Polyline) {
									mif.append("PLINE "+gVert.size()+ts);
									Enumeration verts = gVert.elements();
									while (verts.hasMoreElements()) {
										GeoPoint p0 = (GeoPoint)verts.nextElement();
										mif.append(""+nF.format(p0.x)+" "+nF.format(p0.y)+ts);
									}
									mif.append("    PEN (2,2,65280)"+ts);
								} else if (g instanceof GeoPolygon) {
									mif.append("REGION  1"+ts);
									mif.append("  "+gVert.size()+ts);
									Enumeration verts = gVert.elements();
									while (verts.hasMoreElements()) {
										GeoPoint p0 = (GeoPoint)verts.nextElement();
										mif.append(""+nF.format(p0.x)+" "+nF.format(p0.y)+ts);
									}
									mif.append("    PEN (2,2,255)"+ts);
									mif.append("    BRUSH (1,0,0)"+ts);
								} else {	//GeoPoint
									
									GeoPoint p0 = (GeoPoint)gVert.elementAt(0);
									mif.append("POINT "+nF.format(p0.x)+" "+nF.format(p0.y)+ts);
									mif.append("    SYMBOL (50,65280,10)"+ts);
								}
								
								//.mid (attrib)
								
								if (attrs != null) {
									String row = "";
									for (int a=0; a<attrs.length; a++) {
										Attribute attr = attrs[a];
										row += "\""+attr.getLabel(extId[j])+"\";";
									}
									row = row.substring(0,row.length()-1);
									mid.append(row+ts);
								}
							}
						}
					}
					FileUtils.writeFile(fMIF.getAbsolutePath(), mif.toString());
					FileUtils.writeFile(fMID.getAbsolutePath(), mid.toString());
				}
			}
			dWait.dispose();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
