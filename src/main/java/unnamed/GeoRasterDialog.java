/*
 * Lets the user open a raster image, pan it, optionally rotate it, and pin two of its pixels to
 * entered map coordinates, then writes a world file that georeferences the image. buildUi builds
 * the toolbar, the canvas and the buttons, and shows the window. Toolbar and button actions arrive
 * in actionPerformed. Mouse presses on the canvas either start a pan or place point 1 or 2,
 * depending on the canvas mode. The two pixel positions live in the canvas and their map
 * coordinates in origin and target, from which writeWorldFile derives the scale and the top-left
 * position; openRaster sets the output paths and rotated picks which files are written.
 */
package unnamed;

import com.sun.jimi.core.Jimi;
import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

/**
 * Registered as its own listener for every toolbar and button action and for the canvas mouse
 * events.
 */
public class GeoRasterDialog extends JFrame implements ActionListener, MouseMotionListener, MouseListener {

    public Arpenter arpenter;
    public RasterCanvas canvas;
    public JComboBox projectionCombo;
    /**
     * Screen point where the current press began and the canvas offset at that moment;
     * mouseDragged measures the pan movement from this pair.
     */
    public Point dragStart, dragOrigin;
    /**
     * Map coordinates entered for point 1 and point 2, each with a zero third value;
     * writeWorldFile pairs them with canvas.startPoint and canvas.endPoint.
     */
    public Coordinate origin, target;
    /**
     * Set by openRaster: baseName is the image path without its extension and filePath is the
     * world file beside the image.
     */
    public String filePath, baseName;
    /**
     * True once a rotation has been applied since the last clear; it makes writeWorldFile write a
     * new image and world file with a _rot suffix.
     */
    public boolean rotated = false;

    /**
     * Building ends with setVisible(true), so constructing the dialog also shows it.
     */
    public GeoRasterDialog(Arpenter arpenter) {
        super("ArpentGIS-PC - " + arpenter.strings.getString("dialog.geoloc_raster.title"));
        this.arpenter = arpenter;
        buildUi();
    }

    public void buildUi() {
        // icon
        setIconImage(new ImageIcon("images/arpenter_icon_32x32.gif").getImage());

        // create panel
        JPanel panel = new JPanel(new GridBagLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // add direction label
        JLabel directionLabel = new JLabel(arpenter.strings.getString("dialog.geoloc_raster.label"));
        AppUtil.addGridBagComponentDefault(panel, directionLabel, 1.0, 0, 0, 4, 0, 0);

        // add separator
        JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
        AppUtil.addGridBagComponentDefault(panel, separator, 1.0, 0, 0, 4, 0, 0);

        // add toolbar
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(true);
        AppUtil.addGridBagComponentDefault(panel, toolBar, 1.0, 0, 0, 4, 0, 0);

        // add open button
        JButton openBtn = new JButton(new ImageIcon("images/open.gif"));
        openBtn.setToolTipText(arpenter.strings.getString("dialog.geoloc_raster.tip.open"));
        openBtn.setActionCommand("open raster");
        openBtn.addActionListener(this);
        toolBar.add(openBtn);

        // add clear button
        JButton clearBtn = new JButton(new ImageIcon("images/new.gif"));
        clearBtn.setToolTipText(arpenter.strings.getString("dialog.geoloc_raster.tip.clear"));
        clearBtn.setActionCommand("clear");
        clearBtn.addActionListener(this);
        toolBar.add(clearBtn);

        // add separator
        toolBar.addSeparator();

        // add mode buttons
        ButtonGroup group = new ButtonGroup();

        // pan button
        JToggleButton panBtn = new JToggleButton(new ImageIcon("images/pan.gif"));
        panBtn.setToolTipText(arpenter.strings.getString("dialog.geoloc_raster.tip.pan"));
        panBtn.setActionCommand("pan");
        panBtn.addActionListener(this);
        // Pan starts selected to match mode 0, which RasterCanvas sets in its constructor.
        panBtn.setSelected(true);
        toolBar.add(panBtn);
        group.add(panBtn);

        // position 1 button
        JToggleButton pos1Btn = new JToggleButton(new ImageIcon("images/pos1_16x16.gif"));
        pos1Btn.setToolTipText(arpenter.strings.getString("dialog.geoloc_raster.tip.pos1"));
        pos1Btn.setActionCommand("pos1");
        pos1Btn.addActionListener(this);
        toolBar.add(pos1Btn);
        group.add(pos1Btn);

        // position 2 button
        JToggleButton pos2Btn = new JToggleButton(new ImageIcon("images/pos2_16x16.gif"));
        pos2Btn.setToolTipText(arpenter.strings.getString("dialog.geoloc_raster.tip.pos2"));
        pos2Btn.setActionCommand("pos2");
        pos2Btn.addActionListener(this);
        toolBar.add(pos2Btn);
        group.add(pos2Btn);

        // add separator
        toolBar.addSeparator();

        // add rotate button
        JButton rotBtn = new JButton(new ImageIcon("images/rotate.gif"));
        rotBtn.setToolTipText(arpenter.strings.getString("dialog.geoloc_raster.msg.angle.title"));
        rotBtn.setActionCommand("rotate");
        rotBtn.addActionListener(this);
        toolBar.add(rotBtn);

        // add separator
        toolBar.addSeparator();

        // add projection combo
        projectionCombo = new JComboBox(ProjectIO.projectionNames);
        // Index 3 is the fallback, kept when selectProjection finds no name equal to the project's
        // projection.
        projectionCombo.setSelectedIndex(3);
        SettingsDialog.selectProjection(projectionCombo, arpenter.project.projection);
        toolBar.add(projectionCombo);

        // add separator
        toolBar.addSeparator();

        // add close button
        JButton closeBtn = new JButton(new ImageIcon("images/exit.gif"));
        closeBtn.setToolTipText(arpenter.strings.getString("dialog.geoloc_raster.tip.close"));
        // Shares the cancel command with the Cancel button, so both only dispose the window.
        closeBtn.setActionCommand("cancel");
        closeBtn.addActionListener(this);
        toolBar.add(closeBtn);

        // add canvas
        canvas = new RasterCanvas();
        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);
        AppUtil.addGridBagComponent(panel, canvas, 1.0, 1.0, 0, 0, 4, 0, 10, 1, 0);

        // create button panel
        JPanel btnPanel = new JPanel(new GridLayout(1, 2, 4, 4));
        AppUtil.addGridBagComponentDefault(panel, btnPanel, 1.0, 0, 0, 0, 0, 0);

        // save button
        JButton saveBtn = new JButton(arpenter.strings.getString("dialog.geoloc_raster.save"));
        saveBtn.setActionCommand("save");
        saveBtn.addActionListener(this);
        btnPanel.add(saveBtn);

        // default button
        getRootPane().setDefaultButton(saveBtn);

        // cancel button
        JButton cancelBtn = new JButton(arpenter.strings.getString("dialog.geoloc_raster.cancel"));
        cancelBtn.setActionCommand("cancel");
        cancelBtn.addActionListener(this);
        btnPanel.add(cancelBtn);

        // show dialog
        pack();
        AppUtil.centerWindow(this);
        // Shown last so the window is already packed and centred when it appears.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("save")) {
            try {
                // Writing comes before the message and dispose, so on an exception the window
                // stays open and shows the error box instead.
                writeWorldFile();
                JOptionPane.showMessageDialog(this, arpenter.strings.getFormatted("dialog.geoloc_raster.msg.success", new File(filePath).getParentFile() + ""));
                dispose();

                // execute explorer, if possible
                try {
                    // Opens the folder holding the world file by running the explorer command; if
                    // that command is missing or fails, the error is swallowed, because the file
                    // is already written.
                    File file = new File(filePath).getParentFile();
                    String[] command = { "explorer", file.getAbsolutePath() };
                    Runtime.getRuntime().exec(command);
                } catch (Throwable ex) {}

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, arpenter.strings.getString("dialog.geoloc_raster.msg.error"), arpenter.strings.getString("dialog.geoloc_raster.msg.error.title"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (e.getActionCommand().equals("cancel")) {
            dispose();
        } else if (e.getActionCommand().equals("open raster")) {
            openRaster();
        } else if (e.getActionCommand().equals("clear")) {
            canvas.clear();
            rotated = false;
        } else if (e.getActionCommand().equals("pan")) {
            canvas.setMode(0);
        } else if (e.getActionCommand().equals("pos1")) {
            canvas.setMode(1);
        } else if (e.getActionCommand().equals("pos2")) {
            canvas.setMode(2);
        } else if (e.getActionCommand().equals("rotate")) {
            // Accepts a decimal comma. The default "2,5" becomes 2.5 degrees, which is about
            // 0.0436 rad after conversion. Cancel or a non-numeric angle leaves the image as it is.
            String answer = (String) JOptionPane.showInputDialog(this, arpenter.strings.getString("dialog.geoloc_raster.msg.angle.label"), arpenter.strings.getString("dialog.geoloc_raster.msg.angle.title"), JOptionPane.PLAIN_MESSAGE, null, null, "2,5");
            double angle;
            try {
                angle = Double.parseDouble(AppUtil.replaceString(answer, ",", "."));
            } catch (NumberFormatException ex) {
                return;
            }
            // Degrees to radians. In Java 2D, with y pointing down, a positive angle turns the
            // image clockwise on screen.
            angle = angle * Math.PI / 180.0;
            // Each rotation starts from the canvas's current image, so rotations add up: two 2.5°
            // steps give 5°.
            BufferedImage bufferedImage = toBufferedImage(canvas.image);
            AffineTransform affineTransform = new AffineTransform();
            // Pivot is the image centre, and the halves use integer division, so a 601-pixel width
            // pivots at x=300.
            affineTransform.rotate(angle, bufferedImage.getWidth() / 2, bufferedImage.getHeight() / 2);
            // Bilinear interpolation smooths the resampled pixels; passing null to filter makes
            // the op create the destination image.
            AffineTransformOp op = new AffineTransformOp(affineTransform, AffineTransformOp.TYPE_BILINEAR);
            BufferedImage rotImage = op.filter(bufferedImage, null);
            Image img = Toolkit.getDefaultToolkit().createImage(rotImage.getSource());
            // setImage also resets the pan offset to 0,0.
            canvas.setImage(img);
            rotated = true;
        }
    }

    public void writeWorldFile() throws Exception {

        // Map units per pixel. If origin.x=1000, target.x=1500, startPoint.x=100 and
        // endPoint.x=600, the scale is 500/500 = 1.0. The pixel differences must not be zero,
        // which mousePressed enforces on whichever point is placed second.
        float scaleX = (float) ((target.x - origin.x) / (canvas.endPoint.x - canvas.startPoint.x));
        // Same for y. Pixel y grows downward, so when map y grows upward the scale comes out
        // negative: origin.y=5000 at pixel 50 and target.y=4800 at pixel 250 give -200/200 = -1.0.
        float scaleY = (float) ((target.y - origin.y) / (canvas.endPoint.y - canvas.startPoint.y));

        // Six lines in world-file order: the x pixel size, two rotation terms left at zero, the y
        // pixel size, then the map x and y of pixel 0,0.
        String content = "";
        content = content + "" + scaleX + "\r\n";
        content = content + "0.000000\r\n";
        content = content + "0.000000\r\n";
        content = content + "" + scaleY + "\r\n";
        // Extrapolates back from point 1 to pixel 0: with origin.x=1000, startPoint.x=100 and
        // scale 1.0 this gives 900; with the y example above it gives 5000 - 50 × (-1.0) = 5050.
        content = content + "" + (origin.x - (canvas.startPoint.x * scaleX)) + "\r\n";
        content = content + "" + (origin.y - (canvas.startPoint.y * scaleY)) + "\r\n";

        // A rotated image exists only in memory, so it is saved as a JPEG next to a matching _rot
        // world file; an unrotated image gets its world file beside the original.
        if (rotated) {
            FileUtils.writeFile(baseName + "_rot.tfw", content);
            Jimi.putImage("image/jpeg", canvas.image, baseName + "_rot.jpg");
        } else {
            FileUtils.writeFile(filePath, content);
        }
    }

    public void openRaster() {
        // Starts in the last used raster folder, which the approve branch below updates.
        File file = new File(Settings.rasterDir);
        JFileChooser dialog = new JFileChooser(file);
        dialog.addChoosableFileFilter(new FileFilter() {

            public boolean accept(File file) {
                // Folders always pass so that the user can navigate into them.
                if (file.isDirectory()) {
                    return true;
                } else {
                    String name = file.getName().toLowerCase();
                    return name.endsWith(".tif") || name.endsWith(".tiff") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".png");
                }
            }

            public String getDescription() {
                return "*.tif, *.jpg, *.png";
            }
        });

        switch (dialog.showOpenDialog(this)) {
            // Only approval is handled; cancelling or closing the chooser leaves the image and the
            // paths unchanged.
            case JFileChooser.APPROVE_OPTION:
                Settings.rasterDir = dialog.getSelectedFile().getParent();
                Image image = Jimi.getImage(dialog.getSelectedFile().getAbsolutePath());
                AppUtil.waitForImage(image);
                canvas.setImage(image);

                String path = dialog.getSelectedFile().getAbsolutePath();
                // Strips the extension. For example, C:\maps\sheet.tif gives baseName
                // C:\maps\sheet and filePath C:\maps\sheet.tfw, whatever the image format. A name
                // without extension is kept whole, even in a folder whose name holds a dot.
                int dot = path.lastIndexOf(".");
                if (dot < path.lastIndexOf(File.separator)) dot = path.length();
                baseName = path.substring(0, dot);
                filePath = baseName + ".tfw";

        }
    }

    public void mouseDragged(MouseEvent e) {
        // Only pan mode moves the image; in the point modes the press has already placed the point
        // and a drag does nothing.
        if (canvas.mode == 0) {
            // The offset follows the mouse from the press: pressed at (100,100) with offset
            // (-50,-20), then dragged to (80,90), gives (-70,-30) before clamping. A new Point is
            // built each time because setOffset keeps and clamps the object it receives, so
            // dragOrigin stays untouched.
            Point offset = new Point(dragOrigin.x - (dragStart.x - e.getX()), dragOrigin.y - (dragStart.y - e.getY()));
            canvas.setOffset(offset);
        }
    }

    public void mouseMoved(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {
        // Recorded in every mode, since mouseDragged needs these two values for panning.
        dragStart = e.getPoint();
        dragOrigin = canvas.offset;

        if (canvas.mode == 1) {
            // Converts the click from canvas pixels to image pixels by removing the offset: a
            // click at (200,150) with offset (-300,-100) lands on image pixel (500,250).
            canvas.startPoint = new Point(dragStart.x - dragOrigin.x, dragStart.y - dragOrigin.y);
            canvas.repaint();

            // as for point 2 below, when point 2 was placed first
            if (canvas.endPoint != null) {
                if (canvas.endPoint.x == canvas.startPoint.x || canvas.endPoint.y == canvas.startPoint.y) {
                    JOptionPane.showMessageDialog(this, arpenter.strings.getString("dialog.geoloc_raster.msg.error2"), arpenter.strings.getString("dialog.geoloc_raster.msg.error.title"), JOptionPane.ERROR_MESSAGE);

                    canvas.startPoint = null;
                    canvas.repaint();
                    return;
                }
            }

            // The result fields are read right after construction, so this relies on the dialog
            // returning only once the user has closed it. The selected projection index is passed
            // to it.
            CoordinateDialog dialog = new CoordinateDialog(arpenter, this, projectionCombo.getSelectedIndex());
            if (dialog.confirmed) {
                // A longitude and latitude both of -1 are treated like a cancel: the marker is
                // removed and origin keeps its previous value.
                if (dialog.longitude == -1 && dialog.latitude == -1) {
                    canvas.startPoint = null;
                    canvas.repaint();
                } else {
                    origin = new Coordinate(dialog.longitude, dialog.latitude, 0.0);
                }
            } else {
                canvas.startPoint = null;
                canvas.repaint();
            }
        }

        if (canvas.mode == 2) {
            // Same canvas-to-image conversion as for point 1.
            canvas.endPoint = new Point(dragStart.x - dragOrigin.x, dragStart.y - dragOrigin.y);
            canvas.repaint();

            // both points must differ in x and in y
            if (canvas.startPoint != null) {
                if (canvas.endPoint.x == canvas.startPoint.x || canvas.endPoint.y == canvas.startPoint.y) {
                    JOptionPane.showMessageDialog(this, arpenter.strings.getString("dialog.geoloc_raster.msg.error2"), arpenter.strings.getString("dialog.geoloc_raster.msg.error.title"), JOptionPane.ERROR_MESSAGE);

                    canvas.endPoint = null;
                    canvas.repaint();
                    return;
                }
            }

            CoordinateDialog dialog = new CoordinateDialog(arpenter, this, projectionCombo.getSelectedIndex());
            if (dialog.confirmed) {
                if (dialog.longitude == -1 && dialog.latitude == -1) {
                    canvas.endPoint = null;
                    canvas.repaint();
                } else {
                    target = new Coordinate(dialog.longitude, dialog.latitude, 0.0);
                }
            } else {
                canvas.endPoint = null;
                canvas.repaint();
            }
        }
    }

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public static BufferedImage toBufferedImage(Image image) {
        // A BufferedImage is returned as it is, not copied.
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }

        // Wrapping the image in an ImageIcon waits for it to finish loading, so its width and
        // height are known below.
        image = new ImageIcon(image).getImage();

        boolean hasAlpha = hasAlpha(image);

        BufferedImage bimage = null;
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();

        try {
            int transparency = Transparency.OPAQUE;

            if (hasAlpha) {
                // Any alpha is kept only as on/off transparency in the screen-compatible image.
                transparency = Transparency.BITMASK;
            }

            GraphicsDevice screen = env.getDefaultScreenDevice();
            GraphicsConfiguration gc = screen.getDefaultConfiguration();

            // Matches the default screen's configuration. Without a display this throws
            // HeadlessException, and the plain fallback below is used instead.
            bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
        } catch (HeadlessException e) {}

        if (bimage == null) {
            int type = BufferedImage.TYPE_INT_RGB;

            if (hasAlpha) {
                type = BufferedImage.TYPE_INT_ARGB;
            }

            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        }

        Graphics g = bimage.createGraphics();
        // Copies the source pixels onto the new image at 0,0.
        g.drawImage(image, 0, 0, null);
        g.dispose();

        return bimage;
    }

    public static boolean hasAlpha(Image image) {
        if (image instanceof BufferedImage) {
            BufferedImage bufferedImage = (BufferedImage) image;
            return bufferedImage.getColorModel().hasAlpha();
        }

        // Grabs only the top-left pixel; with forceRGB false, the grabber reports the image's own
        // color model, which is all this method reads.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, 1, 1, false);

        try {
            // An interruption is ignored and the color model is read anyway.
            grabber.grabPixels();
        } catch (InterruptedException ex) {}

        ColorModel colorModel = grabber.getColorModel();
        return colorModel.hasAlpha();
    }
}
