/*
 * Lets the user pick a raster image file in a Swing dialog, warns before opening very large files,
 * then reads the image with Jimi and looks for a world file beside it to place it on the map.
 * chooseImage drives the flow: dialog, size check, remembering the folder in Settings.rasterDir,
 * then loadImageLayer, which calls readImage and findWorldFile in turn. The results are kept in
 * the public fields imageFile, image, worldBounds and layer. A missing world file shows a message
 * in the Arpenter frame's language.
 */
package unnamed;

import com.sun.jimi.core.Jimi;
import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Image;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ImageLoader {
  public File imageFile;
  public Image image;
  public Envelope worldBounds;
  public Layer layer;
  public Arpenter arpenter;

  public ImageLoader(Arpenter parent) {
    arpenter = parent;
  }

  public boolean chooseImage() {
    // The chooser opens in the folder remembered from the last successful pick.
    File recentRasterDir = new File(Settings.rasterDir);
    JFileChooser chooser = new JFileChooser(recentRasterDir);
    chooser.setDialogTitle("Ouvrir Raster");

    // The filter matches extensions by case, so "MAP.TIF" is hidden while it is active.
    chooser.addChoosableFileFilter(
      new FileFilter() {
        public boolean accept(File file) {
          if ( file.isDirectory() ) return true;
          String name = file.getName();
          if ( name.endsWith(".tif") || name.endsWith(".tiff") ) return true;
          if ( name.endsWith(".jpg") || name.endsWith(".jpeg") ) return true;
          if ( name.endsWith(".gif") ) return true;
          if ( name.endsWith(".png") ) return true;
          return false;
        }

        public String getDescription() {
          return "*.tif, *.jpg, *.png";
        }
      }
    );
    int returnVal = chooser.showOpenDialog(null);
    switch ( returnVal ) {
      case JFileChooser.APPROVE_OPTION:
        File fp = chooser.getSelectedFile();
        // Only a NO answer cancels; closing the confirm dialog without answering still opens the
        // file.
        if ( isLargeImage(fp) ) {
          if ( JOptionPane.showConfirmDialog(
            chooser,
            "Le fichier image est de grande taille et risque de ralentir le logiciel.\nVoulez vous vraiment l'ouvrir ?",
            "Taille Image",
            JOptionPane.YES_NO_OPTION
            ) == JOptionPane.NO_OPTION
          ) return false;
        }
        // Remembering the parent folder here means the next chooseImage call starts where this one
        // ended.
        Settings.rasterDir = chooser.getSelectedFile().getParent();
        imageFile = fp;
        layer = loadImageLayer(imageFile);
        return true;
    }
    return false;
  }

  /**
   * Size is in megabytes, worked out from the byte length. Anything over 50 MB counts as large;
   * JPEG and PNG also count from just over 30 MB, so a 40 MB .jpg is large but a 40 MB .tif is
   * not.
   */
  public boolean isLargeImage(File imageFile) {
    float size = imageFile.length() / 1024f / 1024f;
    if (size > 50) return true;
    // Lower-casing makes this check match upper-case extensions, unlike the chooser filter.
    String name = imageFile.getName().toLowerCase();

    if ( name.endsWith(".jpg") || name.endsWith(".jpeg") ) {
      if ( size > 30f ) return true;
    } else
    if ( name.endsWith(".png") ) {
      if ( size > 30f ) return true;
    } else
    if ( name.endsWith(".tif") || name.endsWith(".tiff") ) {
      if ( size > 50f ) return true;
    }
    return false;
  }

  public Image readImage(File imageFile) {
    // Jimi gets the absolute path; the image then goes through AppUtil.waitForImage before it is
    // returned.
    Image im = Jimi.getImage(imageFile.getAbsolutePath());
    AppUtil.waitForImage(im);
    return im;
  }

  /**
   * Tries sibling world files in a fixed order (.tfw, .wld, .jgw, .txt) and uses the first that
   * exists; it returns null when none is found. The path must contain a dot, because the extension
   * is cut at the last one.
   */
  public Envelope findWorldFile(File imageFile, Image im) {
    String s = imageFile.getAbsolutePath();
    String root = s.substring(0, s.lastIndexOf("."));
    File wf = new File(root + ".tfw");
    if ( ! wf.exists() ) {
      wf = new File(root + ".wld");
      if ( ! wf.exists() ) {
        wf = new File(root + ".jgw");
        if ( ! wf.exists() ) {
          wf = new File(root + ".txt");
          if ( ! wf.exists() ) {
            return null;
          }
        }
      }
    }
    WorldFile worldFile = new WorldFile();
    // The boolean result of read is not checked; bounds come from whatever fields read managed to
    // set.
    worldFile.read(wf, im);
    return worldFile.getBounds();
  }

  public Layer loadImageLayer(File imageFile) {
    image = readImage(imageFile);
    worldBounds = findWorldFile(imageFile, image);
    // With no world file the user is told the georeferencing is invalid, with a French default
    // text when the strings have no entry.
    if ( worldBounds == null ) {
      JOptionPane.showMessageDialog(arpenter.frame,
        arpenter.strings.getStringOrDefault("dialog.raster.msg.error1","Fichier de calage non valide"),
        "ArpentGIS", JOptionPane.INFORMATION_MESSAGE);
        return null;
    }
    return null;
  }



}
