/*
 * Legend row for lines: a white box outline with a sloped line drawn in the scale color, and the
 * label placed as in LegendItem.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

 public class LineLegendItem extends LegendItem {

	
	  public LineLegendItem(ColorScale c, double value, String label) {
		  super(c, value, label);
		 }
	  
	  public void paint(Graphics gx) {
		if (model == null) {
          return;
		 }

		int H = getSize().height;
		int W = getSize().width;
		gx.setColor(Color.white);
		gx.drawRect(2,2,30,H - 4);
		gx.setColor(model.colorAt(value));
		gx.drawLine(2,15,30,26);
		gx.drawString(label, 38,
				      H / 2 + H / 4);
	   }
}
