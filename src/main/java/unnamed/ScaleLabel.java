/*
 * Fixed-size 150×18 Swing strip that shows a map scale text. It has a gray background, a row of
 * small ruler ticks along the bottom, centered shadowed text and thick black left and right edges.
 * setText stores the new text and asks for a repaint, so paint always draws the latest value.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

public class ScaleLabel extends JComponent {
  public String text = "0";
  public void setText(String string) {
    text = string;
    repaint();
  }

  /**
   * Paints in layers, so later steps sit on top: background, ticks, text shadow, text, then
   * borders.
   */
  public void paint(Graphics g) {
    Dimension size = size();
    g.setColor(Color.gray);
    g.fillRect(0, 0, size.width, size.height);
    int n = 0;
    g.setColor(Color.lightGray);
    // The loop draws ticks at x = 10, 20 … 150, each 5 pixels tall at the bottom edge: 15 ticks,
    // with the last one on the right border of a 150-wide label.
    while ( n < 150 ) {
      n += 10;
      g.drawLine(n, size.height, n, size.height-5);
    }
    FontMetrics fm = getFontMetrics(this.getFont());
    // Centers the text; with width 150 and text 40 pixels wide, x = 55. y centers the line height,
    // then adds the ascent because drawString takes a baseline.
    int x = (size.width - fm.stringWidth(text)) / 2;
    int y = (size.height - fm.getHeight()) / 2 + fm.getAscent();
    g.setColor(Color.white);
    g.setFont(getFont());
    g.setColor(Color.darkGray);
    // The dark gray copy one pixel down and right, under the white text, gives a drop shadow.
    g.drawString(text, x+1, y+1);
    g.setColor(Color.white);
    g.drawString(text, x, y);
    g.setColor(Color.black);
    // Two pixel columns on each side make 2-pixel borders.
    g.drawLine(0, 0, 0, size.height);
    g.drawLine(1, 0, 1, size.height);
    g.drawLine(size.width - 1, 0, size.width - 1, size.height);
    g.drawLine(size.width - 2, 0, size.width - 2, size.height);
    }

  /**
   * Preferred, minimum and maximum size are all 150×18, so layouts cannot stretch or shrink the
   * label.
   */
  public Dimension getPreferredSize() {
    return new Dimension(150,18);
    }

  public Dimension getMinimumSize() {
    return getPreferredSize();
    }

  public Dimension getMaximumSize() {
    return getPreferredSize();
    }

}
