/*
 * Legend row for points: a box outlined in the scale color holding a small black-ringed dot filled
 * with that color, and the label to its right.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

public class PointLegendItem extends LegendItem {

	public PointLegendItem(ColorScale c, double value, String label) {
		super(c, value, label);
	  }
	  public void paint(Graphics gx) {
		if (model == null) {
          return;
		 }

		int H = getSize().height;
		int W = getSize().width;
	    gx.setColor(model.colorAt(value));
		gx.drawRect(2,2,30,H - 4);
		gx.setColor(Color.black);
		gx.drawOval(13,10,5,5);
		gx.setColor(model.colorAt(value));
		gx.fillOval(14,11,4,4);
		gx.drawString(label, 38,
				      H / 2 + H / 4);
	   }

}
