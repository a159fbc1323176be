/*
 * Shows a color as a 16x16 swatch icon on a Swing button, with one of two overlay images drawn
 * over it according to the fill flag. setColor stores the color and rebuilds the icon, so the icon
 * always reflects the last color set.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button for selecting colors. The user should call setColor()
 * to set the button's color when it changes.
 */
public class ColorButton extends JButton {
    public Color color = Color.white;
    public boolean fill = true;

    public ColorButton(boolean fill) {
        super("");
        // fill is assigned before setColor because createIcon reads it to choose the overlay image
        // for the first icon.
        this.fill = fill;
        setColor(Color.white);
    }

    public void setColor(Color color) {
        this.color = color;
        setIcon(new ImageIcon(createIcon()));
    }

    /**
     * Paints the swatch into an RGB buffer and draws the overlay on top at the origin.
     */
    public Image createIcon() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics gr = image.createGraphics();
        gr.setColor(color);
        gr.fillRect(0, 0, 16, 16);
        Image overlay;
        if (fill) {
            overlay = new ImageIcon("images/tool_fill.gif").getImage();
        } else {
            overlay = new ImageIcon("images/tool_outline.gif").getImage();
        }
        gr.drawImage(overlay, 0, 0, this);
        gr.dispose();
        // Returns a toolkit image made from the buffer's pixels.
        return Toolkit.getDefaultToolkit().createImage(image.getSource());
    }
}
