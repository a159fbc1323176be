/*
 * Converts a georeferenced raster into a JPEG and a matching world file in the export directory,
 * downscaling it and optionally making it gray. chooseAndConvert drives the flow: it shows an
 * information message, then the modal options dialog, whose OK button calls actionPerformed to set
 * maxSize and quality, then a file chooser, and finally convertFile with the chosen path.
 * convertFileToSize does the work with those shared fields. It finds the source world file and
 * encodes the image through saveJpeg, then either rescales the world file values or copies the
 * file unchanged.
 */
package unnamed;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiImageEnumeration;
import com.sun.jimi.core.encoder.jpg.JPGEncoder;
import com.sun.jimi.core.encoder.jpg.JPGEncoderFactory;
import com.sun.jimi.core.filters.Gray;
import com.sun.jimi.core.filters.ScaleCopy;
import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

public class ImageConverter implements ActionListener
{
    public Arpenter app;
    public JComboBox sizeCombo;
    public JComboBox qualityCombo;
    public JDialog dialog;
    /**
     * maxSize caps the longer side in pixels and quality is passed to the JPEG encoder; both start
     * at the dialog's default choices and persist between conversions.
     */
    public int maxSize;
    public int quality;
    
    public ImageConverter(final Arpenter app) {
        this.maxSize = 1200;
        this.quality = 75;
        this.app = app;
    }
    
    /**
     * Returns true only when a file was chosen and converted, and cancelling the chooser returns
     * false without converting. The grayscale flag is passed through to the conversion and also
     * selects the _NB output names.
     */
    public boolean chooseAndConvert(final boolean grayscale) {
        final File dir = new File(Settings.exportPpcDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String message = this.app.strings.getFormattedTwice("msg.convert.image", "ArpentGIS", Settings.exportPpcDir);
        JOptionPane.showMessageDialog(this.app.frame, message, this.app.strings.getString("msg.convert.image.title"), JOptionPane.INFORMATION_MESSAGE);
        // The dialog is modal, so this call blocks until it closes and the size and quality are
        // set before the chooser opens.
        this.showOptionsDialog();
        final File rasterDir = new File(Settings.rasterDir);
        final JFileChooser jfc = new JFileChooser(rasterDir);
        final FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(final File f) {
                if (f.isDirectory()) {
                    return true;
                }
                final String name = f.getName().toLowerCase();
                // Extensions are matched without regard to case, and directories stay visible so
                // the user can navigate.
                return name.endsWith(".tif") || name.endsWith(".tiff") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".png");
            }
            
            @Override
            public String getDescription() {
                return "*.tif, *.jpg, *.png";
            }
        };
        jfc.addChoosableFileFilter(filter);
        final int returnVal = jfc.showOpenDialog(this.app.frame);
        switch (returnVal) {
            case JFileChooser.APPROVE_OPTION: {
                // Remembers the chosen folder so the next chooser opens there.
                Settings.rasterDir = jfc.getSelectedFile().getParent();
                final boolean converted = this.convertFile(jfc.getSelectedFile().getAbsolutePath(), grayscale);
                if (converted) {
                    JOptionPane.showMessageDialog(jfc, this.app.strings.getFormatted("msg.convert.ok", "" + jfc.getSelectedFile()));
                    try {
                        final String path = new File(Settings.exportPpcDir).getAbsolutePath();
                        // Opens the export folder in the Windows file explorer; a failure here is
                        // only printed and doesn't change the result.
                        final String[] command = { "explorer", path };
                        Runtime.getRuntime().exec(command);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    JOptionPane.showMessageDialog(jfc, this.app.strings.getFormatted("msg.convert.error", "" + jfc.getSelectedFile()), "ArpentGIS-PC", JOptionPane.ERROR_MESSAGE);
                }
                return converted;
            }
            default: {
                return false;
            }
        }
    }
    
    public void showOptionsDialog() {
        (this.dialog = new JDialog(this.app.frame, this.app.strings.getString("dialog.convertimage.title"), true)).getContentPane().setLayout(new BorderLayout(5, 5));
        final JPanel jp = new JPanel(new BorderLayout(5, 5));
        this.dialog.getContentPane().add(jp, BorderLayout.CENTER);
        final Border outside = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        Border b = BorderFactory.createEtchedBorder();
        b = BorderFactory.createCompoundBorder(outside, b);
        b = BorderFactory.createCompoundBorder(b, outside);
        jp.setBorder(b);
        final JComponent jc = new JPanel(new GridBagLayout());
        jc.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        AppUtil.addGridBagComponentDefault(jc, new JLabel(this.app.strings.getString("dialog.convertimage.label1")), 1.0, 0, 0, 4, 0, 0);
        final String[] sizeItems = { this.app.strings.getString("dialog.convertimage.size1"), this.app.strings.getString("dialog.convertimage.size2"), this.app.strings.getString("dialog.convertimage.size3") };
        this.sizeCombo = new JComboBox(sizeItems);
        // In actionPerformed, size index 1 maps to 1200 and quality index 2 maps to 75, matching
        // the constructor defaults.
        this.sizeCombo.setSelectedIndex(1);
        AppUtil.addGridBagComponentDefault(jc, this.sizeCombo, 1.0, 0, 0, 4, 0, 0);
        AppUtil.addGridBagComponentDefault(jc, new JLabel(this.app.strings.getString("dialog.convertimage.label2")), 1.0, 0, 0, 4, 0, 0);
        final String[] qualityItems = { this.app.strings.getString("dialog.convertimage.quality1"), this.app.strings.getString("dialog.convertimage.quality2"), this.app.strings.getString("dialog.convertimage.quality3"), this.app.strings.getString("dialog.convertimage.quality4"), this.app.strings.getString("dialog.convertimage.quality5") };
        this.qualityCombo = new JComboBox(qualityItems);
        this.qualityCombo.setSelectedIndex(2);
        AppUtil.addGridBagComponentDefault(jc, this.qualityCombo, 1.0, 0, 0, 4, 0, 0);
        final JScrollPane scroller = new JScrollPane(jc);
        jp.add(scroller, BorderLayout.CENTER);
        final JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        jp.add(buttonsPanel, BorderLayout.SOUTH);
        final JButton button = new JButton(this.app.strings.getString("dialog.convertimage.ok"));
        button.setActionCommand("ok");
        button.addActionListener(this);
        buttonsPanel.add(button);
        this.dialog.pack();
        AppUtil.centerWindow(this.dialog);
        this.dialog.setVisible(true);
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Only the OK button triggers this, so closing the dialog another way leaves maxSize and
        // quality at their previous values.
        if (e.getActionCommand().equals("ok")) {
            this.dialog.dispose();
            this.dialog = null;
            // Combo indices map to fixed values: for example, size index 0 gives 800 pixels and
            // quality index 3 gives 85.
            switch (this.sizeCombo.getSelectedIndex()) {
                case 0: {
                    this.maxSize = 800;
                    break;
                }
                case 1: {
                    this.maxSize = 1200;
                    break;
                }
                case 2: {
                    this.maxSize = 2000;
                    break;
                }
            }
            switch (this.qualityCombo.getSelectedIndex()) {
                case 0: {
                    this.quality = 20;
                    break;
                }
                case 1: {
                    this.quality = 50;
                    break;
                }
                case 2: {
                    this.quality = 75;
                    break;
                }
                case 3: {
                    this.quality = 85;
                    break;
                }
                case 4: {
                    this.quality = 100;
                    break;
                }
            }
        }
    }
    
    public boolean convertFile(final String filename, final boolean grayscale) {
        return this.convertFileToSize(filename, grayscale, this.maxSize);
    }
    
    /**
     * Returns false when no world file is found or when an exception or error occurs. The size
     * argument overrides maxSize, while quality still comes from the field.
     */
    public boolean convertFileToSize(final String filename, final boolean grayscale, final int size) {
        System.out.println("convertImage() - filename: " + filename);
        try {
            final Image img = Jimi.getImage(filename);
            // The size checks below read the image dimensions, which Image.getWidth and getHeight
            // report as -1 until they are known.
            AppUtil.waitForImage(img);
            final File f = new File(filename);
            // Output names keep the full source name: site.tif gives site.tif_ppc.jpg, or
            // site.tif_ppc_NB.jpg in grayscale, inside exportPpcDir.
            String jpgDestFilename = f.getName() + "_ppc.jpg";
            if (grayscale) {
                jpgDestFilename = f.getName() + "_ppc_NB.jpg";
            }
            jpgDestFilename = Settings.exportPpcDir + File.separator + jpgDestFilename;
            // The world file lookup tries .tfw, then .wld, then .txt beside the source, so
            // site.tif looks for site.tfw first. If none exists, the method returns false before
            // writing any JPEG. A name with no dot makes substring throw, and the catch below
            // turns that into false.
            String wldSourceFilename = filename.substring(0, filename.lastIndexOf(".")) + ".tfw";
            if (!new File(wldSourceFilename).exists()) {
                wldSourceFilename = filename.substring(0, filename.lastIndexOf(".")) + ".wld";
            }
            if (!new File(wldSourceFilename).exists()) {
                wldSourceFilename = filename.substring(0, filename.lastIndexOf(".")) + ".txt";
            }
            if (!new File(wldSourceFilename).exists()) {
                return false;
            }
            String wldDestFilename = f.getName() + "_ppc.tfw";
            if (grayscale) {
                wldDestFilename = f.getName() + "_ppc_NB.tfw";
            }
            wldDestFilename = Settings.exportPpcDir + File.separator + wldDestFilename;
            // Scaling happens only when a side exceeds size, and the factor fits the longer side:
            // 3000x2000 with size 1200 gives 1200/3000 = 0.4 and a 1200x800 result. A square image
            // takes the else branch and gets the same factor from its height. The initial 0.5 is
            // always overwritten.
            if (img.getWidth(null) > size || img.getHeight(null) > size) {
                double factor = 0.5;
                if (img.getWidth(null) > img.getHeight(null)) {
                    factor = (double)size / img.getWidth(null);
                }
                else {
                    factor = (double)size / img.getHeight(null);
                }
                ImageProducer source = new FilteredImageSource(img.getSource(), new ScaleCopy(img.getSource(), factor));
                if (grayscale) {
                    // Gray is chained after scaling, so it runs on the reduced pixels.
                    source = new FilteredImageSource(source, new Gray());
                }
                saveJpeg(jpgDestFilename, source, this.quality);
                // Adjust the world file to the scaled image
                final WorldFile wf = new WorldFile();
                wf.read(new File(wldSourceFilename), img);
                // Scale values are divided and pixel sizes multiplied by the same factor. With
                // factor 0.4, an xScale of 0.5 becomes 1.25 and a pixelWidth of 3000 becomes 1200.
                wf.xScale /= factor;
                wf.yScale /= factor;
                wf.pixelWidth *= factor;
                wf.pixelHeight *= factor;
                wf.writeDefault(new File(wldDestFilename));
            }
            else {
                if (grayscale) {
                    saveJpeg(jpgDestFilename, new FilteredImageSource(img.getSource(), new Gray()), this.quality);
                }
                else {
                    saveJpeg(jpgDestFilename, img.getSource(), this.quality);
                }
                // Without scaling the pixel grid is unchanged, so the source world file is copied
                // under the new name instead of being recomputed.
                AppUtil.copyFile(new File(wldSourceFilename), new File(wldDestFilename));
            }
            // Releases the image's cached resources before returning.
            img.flush();
            return true;
        }
        catch (Exception ioe) {
            ioe.printStackTrace();
            return false;
        }
        catch (Error er) {
            JOptionPane.showMessageDialog(this.app.frame, this.app.strings.getString("msg.convert.error.memory"), "ArpentGIS-PC", JOptionPane.ERROR_MESSAGE);
            er.printStackTrace();
            return false;
        }
    }
    
    /**
     * Encodes the producer's pixels as one JPEG at the given quality. The output file is created
     * or truncated before encoding starts. The stream is closed even when encoding throws, and the
     * exception then propagates to the caller.
     */
    public static void saveJpeg(final String fileName, final ImageProducer p, final int quality) throws Exception {
        final JPGEncoder jpge = new JPGEncoderFactory().createEncoder();
        jpge.setProperty("quality", new Integer(quality));
        final JimiImageEnumeration jie = new JimiImageEnumeration(p);
        final OutputStream outputStream = new FileOutputStream(fileName);
        try {
            jpge.encodeImages(jie, outputStream);
        }
        finally {
            outputStream.close();
        }
    }
}
