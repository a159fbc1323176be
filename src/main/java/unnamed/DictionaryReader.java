/*
 * Parses a CSV attribute dictionary into a list of features with their attribute definitions. Each
 * line is split by splitCsvLine, and its second field names the kind: a dictionary header, a
 * point, line or area feature, or an attribute (menu, numeric, text, date, time) that is attached
 * to the most recently read feature. After a menu line, lines with one field, or with a field
 * followed by "default", become that menu's choices. Parsing state lives in public fields, so it
 * carries over between calls on one reader.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
* Lecture d'un fichier CSV, retourne une liste d'entités
*/
public class DictionaryReader {
	public String dictionaryName, dictionaryFile;
	public boolean noDefaultShapes = false;

	public Feature currentFeature;
	/**
	 * Set by each menu line and never cleared here, so any later one-field line in the file, even
	 * after a new feature, is taken as a choice of the last menu.
	 */
	public SelectableList currentMenu;

	public Vector readDictionary(File dicFile) {
		Vector features = new Vector();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(dicFile));
			String ligne;
			while ( (ligne = br.readLine()) != null ) {
				ligne = ligne.trim();
				String[] tokens;
				// The split happens inside the condition only when a menu is open; otherwise the
				// short-circuit skips it and the else-if below splits the line itself. For
				// example, after "colour,menu", the line "red" adds "red" and "blue,default" adds
				// "blue" and selects it.
				if ( currentMenu != null
					 && ((tokens = splitCsvLine(ligne)).length == 1
					 || (tokens.length == 2 && tokens[1].equalsIgnoreCase("default")))
				) {
					currentMenu.items.addElement(tokens[0]);
					if ( tokens.length == 2
						 && tokens[1].equalsIgnoreCase("default")
					) {
						currentMenu.selectedIndex = currentMenu.items.size() - 1;
					}
					continue;
				} else if ( (tokens = splitCsvLine(ligne)).length < 2 ) {
					continue;
				}
				String name = tokens[0];
				String type = tokens[1];
				type = type.trim();
				if ( type.equalsIgnoreCase("dictionary") ) {	
					dictionaryName = name;
					if ( tokens.length >= 3 ) {
						dictionaryFile = tokens[2];
					}
					if ( tokens.length >= 4 ) {
						noDefaultShapes = tokens[3].equalsIgnoreCase("NoDefaultShapes");
					}
				
				} else if ( type.equalsIgnoreCase("point") ) {
					Feature feature = new Feature();
					feature.type = 0;
					feature.name = name;
					if ( tokens.length >= 3 ) {
						feature.label = tokens[2];
					}
					features.addElement(feature);
					currentFeature = feature;
				
				} else if ( type.equalsIgnoreCase("line") ) {
					Feature feature = new Feature();
					feature.type = 1;
					feature.name = name;
					if ( tokens.length >= 3 ) {
						feature.label = tokens[2];
					}
					features.addElement(feature);
					currentFeature = feature;
				
				} else if ( type.equalsIgnoreCase("area") ) {
					Feature feature = new Feature();
					feature.type = 2;
					feature.name = name;
					if ( tokens.length >= 3 ) {
						feature.label = tokens[2];
					}
					features.addElement(feature);
					currentFeature = feature;
				
				} else if ( type.equalsIgnoreCase("menu") ) {
					SelectableList item = new SelectableList();
					item.name = name;
					if ( tokens.length >= 3 ) {
						item.mode = Attrib.parseMode(tokens[2].trim());
					}
					if ( tokens.length >= 4 ) {
						item.comment = tokens[3];
					}
				
					// Attribute lines need a preceding point, line or area line; otherwise
					// currentFeature is null and the resulting exception ends the whole read.
					currentFeature.addItem(item);
					currentMenu = item;
				
				} else if ( type.equalsIgnoreCase("numeric") ) {
					NumericSetting item = new NumericSetting();
					item.name = name;
					// Numeric lines must have at least five fields: "depth,numeric,2,0,100,10"
					// gives 2 decimals, range 0 to 100 and default 10, while a shorter line or a
					// non-number throws.
					item.decimals = Integer.parseInt(tokens[2].trim());
					item.minValue = Float.parseFloat(tokens[3].trim());
					item.maxValue = Float.parseFloat(tokens[4].trim());
					if ( tokens.length >= 6 ) {
						item.defaultValue = Float.parseFloat(tokens[5].trim());
					}
					if ( tokens.length >= 7 ) {
						item.mode = Attrib.parseMode(tokens[6].trim());
					}
					if ( tokens.length >= 8 ) {
						item.comment = tokens[7];
					}

					currentFeature.addItem(item);

				} else if ( type.equalsIgnoreCase("text") ) {
					TextSetting item = new TextSetting();
					item.name = name;
					item.maxLength = Integer.parseInt(tokens[2].trim());
					if ( tokens.length >= 4 ) {
						item.mode = Attrib.parseMode(tokens[3].trim());
					}
					if ( tokens.length >= 5 ) {
						item.comment = tokens[4];
					}

					if ( tokens.length >= 6 ) {
						Attrib.parseMode(tokens[5].trim());
					}
					if ( tokens.length >= 7 ) {
						item.defaultText = tokens[6];
					}

					currentFeature.addItem(item);
				
				} else if ( type.equalsIgnoreCase("date") ) {
					DateSetting item = new DateSetting();
					item.name = name;
					
					if ( tokens.length >= 3 ) {
						item.showCentury = tokens[2].trim().equalsIgnoreCase("auto");
					}
					
					if ( tokens.length >= 4 ) {
						item.dateOrder = tokens[3].trim();
					}
					
					if ( tokens.length >= 5 ) {
						tokens[4].trim().equalsIgnoreCase("auto");
					}
					
					if ( tokens.length >= 6 ) {
						item.mode = Attrib.parseMode(tokens[5].trim());
					}
					
					if ( tokens.length >= 7 ) {
						item.comment = tokens[6];
					}
					
					currentFeature.addItem(item);

				} else if ( type.equalsIgnoreCase("time") ) {
					TimeSetting item = new TimeSetting();
					item.name = name;
					
					if ( tokens.length >= 3 ) {
						item.showSeconds = tokens[2].trim().equalsIgnoreCase("auto");
					}
					
					if ( tokens.length >= 4 ) {
						item.hourFormat = tokens[3].trim();
					}
					
					if ( tokens.length >= 5 ) {
						tokens[4].trim().equalsIgnoreCase("auto");
					}
					
					if ( tokens.length >= 6 ) {
						item.mode = Attrib.parseMode(tokens[5].trim());
					}
					
					if ( tokens.length >= 7 ) {
						item.comment = tokens[6];
					}
					
					currentFeature.addItem(item);
				}
			}

			br.close();
			br = null;
		} catch ( Exception e ) {
			e.printStackTrace();
			try { if ( br != null ) br.close(); } catch ( IOException ignored ) { }
		}
		return features;
	}

	/**
	* découpe la ligne dans une tableau
	*/
	public String[] splitCsvLine(String ligne) {
		// Fields are split at commas, a leading double quote protects commas until the next quote,
		// and spaces after a separator are dropped: a, "x,y",b gives a, x,y and b.
		Vector items = new Vector();
		
		while ( ligne.length() > 0 ) {
			String token = "";
			
			if ( ligne.startsWith("\"") ) {
				ligne = ligne.substring(1, ligne.length());
				// A quoted field with no closing quote makes indexOf return -1, and substring then
				// throws.
				token = ligne.substring(0, ligne.indexOf("\""));
				ligne = ligne.substring(ligne.indexOf("\"") + 1,
										ligne.length());
				if ( ligne.startsWith(",") ) {
					ligne = ligne.substring(1, ligne.length());
				}
				while ( ligne.startsWith(" ") ) {
					ligne = ligne.substring(1, ligne.length());
				}
			} else if ( ligne.indexOf(",") != -1 ) {
				token = ligne.substring(0, ligne.indexOf(","));
				ligne = ligne.substring(ligne.indexOf(",") + 1,
										ligne.length());
				if ( ligne.startsWith(",") ) {
					// an empty field between two commas is kept as an empty token
					items.addElement(token);
					token = "";
					ligne = ligne.substring(1, ligne.length());
				}
				while ( ligne.startsWith(" ") ) {
					ligne = ligne.substring(1, ligne.length());
				}
			} else {
				// The text after the final comma ends the loop, and a trailing comma yields no
				// empty last field, so "a," gives only "a".
				if ( ligne.trim().length() > 0 ) {
					items.addElement(ligne);
				}
				break;
			}
			items.addElement(token);
		} //while

		// convertir en tableau
		String[] tokens = new String[items.size()];
		items.copyInto(tokens);
		return tokens;
	} //splitCsvLine
}
