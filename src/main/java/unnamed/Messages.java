/*
 * Reads UTF-8 key=value locale files from the working directory into a Hashtable and looks texts
 * up by key. loadLocale fills an instance from one file, and getString and its variants then read
 * that table. They substitute "" or a caller default for missing keys, and fill the $1$ and $2$
 * placeholders in formatted texts. listLocaleFiles and readFirstValue let a caller enumerate the
 * available files without loading them.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads and provides the interface to the localisation.
 */
public class Messages
{
	public Hashtable entries;

	public Messages()
	{
		entries = new Hashtable();
	}
	
	/**
	 * Only names in the current working directory that start with arp-pc_locale are returned, in
	 * the order File.list gives them.
	 */
	public static String [] listLocaleFiles()
	{
		Vector vec = new Vector();
    	File file = new File(System.getProperty("user.dir"));
    	String [] fileNames = file.list();
    	for(int i=0; i<fileNames.length; i++)
    		if(fileNames[i].startsWith("arp-pc_locale"))
    			vec.addElement(fileNames[i]);
		String [] localeFiles = new String[vec.size()];
		localeFiles = (String[]) vec.toArray(localeFiles);
		return localeFiles;
	}

	/**
	 * Returns everything after the first '=' on the first line. An empty file makes readLine
	 * return null, the substring throws, and the catch leaves the result as "".
	 */
	public static String readFirstValue(String filename)
	{
		String retValue = "";
		BufferedReader stream = null;
        try
        {
	        stream = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));;
	        String line = stream.readLine();
            retValue = line.substring(line.indexOf("=")+1, line.length());
            stream.close();
            stream = null;
        }
        catch (Exception ex) {ex.printStackTrace(); try { if (stream != null) stream.close(); } catch (IOException ignored) { }}
		return retValue;
	}

	public static void loadLocale(Messages msg, String filename)
	{
		// Blank names are treated like null, not only null itself.
		if(filename == null || filename.trim().length() == 0)
			filename = "arp-pc_locale_fr.cfg";

        try
        {
	        BufferedReader stream = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));;

	        String line;
	        while((line = stream.readLine())!= null)
	        {
				// Only lines whose very first character is # count as comments; an indented # line
				// is parsed as an entry.
				if(line.trim().length() == 0 || line.startsWith("#"))
					continue;
	            try
	            {
	                // Splitting at the first '=' keeps any later '=' in the value: "a=b=c" gives
	                // key "a" and value "b=c". Keys are not trimmed, so "k = v" stores the key "k
	                // " with a trailing space. A line with no '=' makes substring(0, -1) throw,
	                // and the inner catch skips it.
	                String key = line.substring(0, line.indexOf("="));
	                String value = AppUtil.replaceString(line.substring(line.indexOf("=")+1, line.length()), "\\n", "\n");
	                // A repeated key overwrites the earlier value, so the last line wins.
	                msg.entries.put(key, value);
	            }
	            catch (Exception ex) {ex.printStackTrace();continue;}
	        }
        	stream.close();
            stream = null;
        }
        catch (Exception ex) {ex.printStackTrace();}
	}
	
	public String getString(String key)
	{
		// A null key makes Hashtable.get throw NullPointerException before the fallback is
		// reached.
		String value = (String) entries.get(key);
		if(value == null)
			value = "";
		return value;
	}
	
	public String getFormatted(String key, String replacement)
	{
		String retVal = getString(key);
        retVal = AppUtil.replaceString(retVal, "$1$", replacement);
		return retVal;
	}


	public String getFormattedTwice(String key, String replacement1, String replacement2)
	{
		String retVal = getString(key);
        // $1$ is replaced before $2$, so a first replacement that itself contains $2$ is
        // substituted as well.
        retVal = AppUtil.replaceString(retVal, "$1$", replacement1);
        retVal = AppUtil.replaceString(retVal, "$2$", replacement2);
		return retVal;
	}

	
	public String getStringOrDefault(String key, String defaultValue)
	{
		String value = (String) entries.get(key);
		if(value == null)
			value = defaultValue;
		return value;
	}
	
}
