/*
 * Draws one legend row: a 30-pixel swatch filled with the color the ColorScale gives for value and
 * outlined in black, with the label to its right.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class LegendItem extends Component {

	public ColorScale model;
	public double value ;            //颜色指标
	public String label;           //要素
	private int itemHeight = 20;
	public Dimension itemSize = new Dimension(80, itemHeight);
	
	public LegendItem(ColorScale c, double value, String label) {
		this.model=c;
		this.label=label;
		this.value=value;
		   }
	
	public Dimension getPreferredSize() {
		try {
          FontMetrics fm = getFontMetrics(getFont());
          // The extra 40 pixels cover the swatch and the gap before the text at x 38; the result
          // is kept for getMaximumSize.
          itemSize = new Dimension(
        		  fm.stringWidth(label) + 40, itemHeight);
          return itemSize;
		} catch (Exception e) {
          return(new Dimension(40, itemHeight));
		 }
		} // getPreferredSize()
	
	  public Dimension getMaximumSize() {
	    return new Dimension(itemSize.width, 20);
	}
		  
	  public void paint(Graphics gx) {
		if (model == null) {
          return;
		}
		int H = getSize().height;
		int W = getSize().width;
		gx.setColor(model.colorAt(value));
		gx.fillRect(2,2,30,H - 4);
		gx.setColor(Color.black);
		gx.drawRect(2,2,30,H - 4);
		// The baseline sits at three quarters of the height, which is 15 for a 20-pixel row.
		gx.drawString(label, 38,
				      H / 2 + H / 4);
	   }
}
