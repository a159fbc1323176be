/*
 * Holds global directory and display settings as static fields, and loads or saves key=value pairs
 * between config.cfg in the working directory and the application's settings table. Newlines
 * inside values are stored as the two characters backslash and n, so each entry stays on one line.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
* Gestion du fichier de config
*/
public class Settings {
	public static boolean debug = true;
	
	public static boolean useLocalDirs = false;
	
	/**
	 * Default folders sit under the working directory, fixed at class load.
	 */
	public static String rasterDir = System.getProperty("user.dir")+File.separator+
				"exemples_raster";
	public static String shapefileDir = System.getProperty("user.dir")+File.separator+
				"exemples_shapefile";
				
	public static String exportPpcDir = System.getProperty("user.dir")+File.separator+
				"export_PPC";
				
	public static String projectsDir = System.getProperty("user.dir")+File.separator+
				"projets";
				
	public static String exportDir = System.getProperty("user.dir")+File.separator+
				"export";		
				
	public static String userDir = System.getProperty("user.dir");
				
	public static String tmpDir = System.getProperty("user.dir")+File.separator+
				"tmp";
	
	public static String attribDicDir = System.getProperty("user.dir")+File.separator+
				"attrib_dic";
				
	public static String relativeDir = ".";
	
	public static File currentFile;
	public static String currentFormat;

	public static boolean showUncertainty = true;

	//lire
	public static void loadConfig(Arpenter theApp) {

		try {
			BufferedReader filein = new BufferedReader(new FileReader("config.cfg"));
			String ligne;
			
			while ( (ligne = filein.readLine()) != null ) {
				if ( ligne.trim().length() > 0 // ignorer les lignes vides
					 && !ligne.startsWith("#") ) // et les lignes commentées
				{
					try {
						// The key ends at the first '=', so values may themselves contain '='; a
						// line without '=' throws here, and only that line is skipped.
						String key = ligne.substring(0, ligne.indexOf("="));
						String value = ligne.substring(ligne.indexOf("=")+1, ligne.length());
						// Reverses the escaping of saveConfig: "msg=a\nb" in the file loads as
						// "a", a newline, then "b".
						value = AppUtil.replaceString(value, "\\n", "\n");
						theApp.settings.put(key, value);
					} catch ( Exception e ) {
						e.printStackTrace();
					}
				}

			}
			
			filein.close();
			filein = null;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	//ecrire
	public static void saveConfig(Arpenter theApp) {
	
		try {
			// The file is rewritten from the settings table alone, so comment lines from the
			// loaded file are not kept.
			PrintWriter fileout = new PrintWriter(new BufferedWriter(new FileWriter("config.cfg")));
			Enumeration keys = theApp.settings.keys();
			
			while ( keys.hasMoreElements() ) {
				String key = (String)keys.nextElement();
				String value = AppUtil.replaceString((String)theApp.settings.get(key), "\n", "\\n");
				fileout.println(key+"="+value);
			
			} //while
			
			fileout.close();
			fileout = null;
		
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	
	}
}
