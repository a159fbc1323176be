/*
 * Plain holder pairing a Theme and its Attribute styles with a source file, plus a visibility flag
 * and a RasterInfo link.
 */
package unnamed;

import java.io.File;

public class LayerEntry {
  public Theme theme;
  public Attribute[] styles;
  public File file;
  public boolean visible = true;
  public RasterInfo parent;

  public LayerEntry(Theme saveTheme, Attribute[] saveStyles, File saveFile) {
    theme = saveTheme;
    styles = saveStyles;
    file = saveFile;
  }
}
