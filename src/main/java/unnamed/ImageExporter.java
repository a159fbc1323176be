/*
 * Exports what the map view currently shows as a JPEG with a .tfw world file built from the view's
 * viewport envelope. export asks for a file name, redraws the map into the view's offscreen image
 * and writes it through Jimi. It then writes the world file and opens the containing folder.
 */
package unnamed;

import com.sun.jimi.core.Jimi;
import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ImageExporter
{
    public Arpenter app;
    
    public ImageExporter(final Arpenter app) {
        this.app = app;
    }
    
    /**
     * Saves the map view as a user-named JPEG plus a .tfw world file beside it. Returns true once
     * both are written, false on cancel or any exception (after a message).
     */
    public boolean export() {
        final File dir = new File(Settings.exportPpcDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String message = this.app.strings.getFormatted("msg.export.image", "ArpentGIS");
        JOptionPane.showMessageDialog(this.app.frame, message, this.app.strings.getString("msg.export.image.title"), JOptionPane.INFORMATION_MESSAGE);
        final JFileChooser jfc = new JFileChooser(Settings.exportPpcDir);
        final int returnVal = jfc.showSaveDialog(this.app.frame);
        switch (returnVal) {
            // Cancel and error fall through to false.
            case JFileChooser.APPROVE_OPTION: {
                try {
                    String filename = jfc.getSelectedFile().getAbsolutePath();
                    // The check ignores case, so map.JPG is kept as it is while map becomes
                    // map.jpg.
                    if (!filename.toLowerCase().endsWith(".jpg")) {
                        filename = filename + ".jpg";
                    }
                    // The offscreen image belongs to the map view, and drawing the current content
                    // into it first makes the saved pixels reflect the map as it is now.
                    final Image image = this.app.mapView.offscreenImage;
                    final Graphics g = image.getGraphics();
                    this.app.mapView.drawContent(g);
                    g.dispose();
                    Jimi.putImage("image/jpeg", image, filename);
                    final Envelope env = this.app.mapView.view.getViewport();
                    // The world file only swaps the extension, so map.jpg gives map.tfw in the
                    // same folder.
                    final String worldFileName = filename.substring(0, filename.lastIndexOf(".")) + ".tfw";
                    new WorldFile().write(new File(worldFileName), image, env);
                    try {
                        final File f = jfc.getSelectedFile().getParentFile();
                        final String[] command = { "explorer", f.getAbsolutePath() };
                        Runtime.getRuntime().exec(command);
                    }
                    catch (Throwable t) {}
                    return true;
                }
                catch (Exception ex) {
                    // Any failure after approval shows a message and returns false.
                    JOptionPane.showMessageDialog(this.app.frame, "Impossible d'exporter la carte :\n" + jfc.getSelectedFile(), "ArpentGIS-PC", JOptionPane.ERROR_MESSAGE);
                    break;
                }
            }
        }
        return false;
    }
}
