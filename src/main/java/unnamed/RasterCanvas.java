/*
 * Draws a raster image shifted by a pan offset, a gray border, and up to two numbered markers.
 * Marker points are stored in image pixel coordinates and the offset is added back at paint time,
 * so the markers stay on the same pixels while panning. The dialog drives the mode, image, offset
 * and points. setOffset keeps the offset within range, and setImage resets it to the top-left
 * corner.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class RasterCanvas extends JComponent {

    public Image image;
    /**
     * Canvas position of the image's top-left corner, kept between (canvas size - image size) and
     * 0.
     */
    public Point offset;
    /**
     * Null means the marker has not been placed.
     */
    public Point startPoint;
    public Point endPoint;

    // 0 = pan, 1 = place first point, 2 = place second point
    public int mode = 0;

    public RasterCanvas() {
        super();

        setDoubleBuffered(true);
        offset = new Point();

        setMode(0);
    }

    public void paint(Graphics g) {
        super.paint(g);

        // Draw order is image, then border, then markers on top.
        if (image != null) {
            g.drawImage(image, offset.x, offset.y, this);
        }

        g.setColor(Color.gray);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

        if (startPoint != null) {
            drawMarker(g, startPoint, 1);
        }

        if (endPoint != null) {
            drawMarker(g, endPoint, 2);
        }
    }

    /**
     * Draws a red circle, a faint dot and faint cross hairs centred on p plus the offset, then the
     * number in black to the upper right.
     */
    public void drawMarker(Graphics g, Point p, int number) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(Color.red);
        g2d.drawOval(p.x + offset.x - 9, p.y + offset.y - 9, 18, 18);

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
        g2d.fillOval(p.x + offset.x - 2, p.y + offset.y - 2, 4, 4);

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g2d.drawLine(p.x + offset.x, p.y + offset.y - 14, p.x + offset.x, p.y + offset.y + 14);
        g2d.drawLine(p.x + offset.x - 14, p.y + offset.y, p.x + offset.x + 14, p.y + offset.y);

        // Restores full opacity so that the number is drawn solid.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 1.0f));
        g2d.setColor(Color.black);
        g2d.setFont(new Font("Helvetica", Font.BOLD, 10));
        g2d.drawString("" + number, p.x + offset.x + 8, p.y + offset.y - 4);
    }

    /**
     * Also used as the preferred size, so pack sizes the dialog around a 600×420 canvas.
     */
    public Dimension getMinimumSize() {
        return new Dimension(600, 420);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    /**
     * Sets the drag offset of the raster image.
     * @param offset    drag offset
     */
    public void setOffset(Point offset) {
        this.offset = offset;

        // Clamps each axis into [canvas size - image size, 0]: for a 600-wide canvas and a
        // 1000-wide image, -450 becomes -400. For an image narrower than the canvas the lower
        // bound is positive, and the later check pins the offset at 0.
        if (offset.x < (getWidth() - image.getWidth(this))) {
            offset.x = getWidth() - image.getWidth(this);
        }
        if (offset.y < (getHeight() - image.getHeight(this))) {
            offset.y = getHeight() - image.getHeight(this);
        }
        if (offset.x > 0) offset.x = 0;
        if (offset.y > 0) offset.y = 0;

        repaint();
    }

    /**
     * Changes the behaviour of this canvas.
     * @param mode  new canvas mode
     */
    public void setMode(int mode) {
        this.mode = mode;

        if (mode == 0) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else if (mode == 1 || mode == 2) {
            setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Sets a new raster image for this canvas.
     * @param image raster image
     */
    public void setImage(Image image) {
        this.image = image;
        // A new image always starts at the top-left corner.
        offset = new Point();
        repaint();
    }

    /**
     * Clears this canvas.
     */
    public void clear() {
        startPoint = null;
        endPoint = null;
        // flush releases the image's cached pixel data before the reference is dropped.
        if (image != null) image.flush();
        image = null;
        System.gc();
        setImage(null);
    }
}
