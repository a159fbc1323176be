/*
 * Paints a vertical color bar for a ColorScale, filling each pixel row with the color of one value
 * between the scale's minimum and maximum, and asks its ResultPanel to refresh when the model
 * changes.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.MemoryImageSource;

public class ResultCanvas extends Component {
	 private final ResultPanel panel;
	 
	public ColorScale model;
	
	public ResultCanvas(ResultPanel panel,ColorScale c)  {
		this.panel = panel;
	    this.model = c;
	   }

	  public Dimension getPreferredSize() {
	    return new Dimension(10, 100);
	   }

	  public void setModel(ColorScale c) {
		model = c;
		panel.refresh();
	   }

	  public void paint(Graphics gx) {
		if (model == null) {
          return;
         }
		int H = getSize().height;
		int W = getSize().width;
		int[] pixels= new int[W * H];
		int pixelIndex = 0;
		double[] range = model.getRange();
		double min = range[0], max = range[1];

		// Construct a vertical color bar for the current color scale.
		for (int h = 0; h < H; ++h) {
		  // Row h maps linearly from min at the top toward max: height 100 and range 0 to 50 give
		  // 0 at row 0, 25 at row 50 and 49.5 at row 99.
		  double value = (max - min) / H * h + min;
		  for (int w = 0; w < W; ++w) {
			
		    if (model != null) {
			  pixels[pixelIndex++] = model.colorAt(value).getRGB();
		     } 
		    else {
		      pixels[pixelIndex++] =
			  (new Color(Math.min(255, (int) value),
				     0, 0)).getRGB();
		     }
		    }
		}

		gx.drawImage(createImage(new MemoryImageSource(W, H, pixels,
						       0, W)), 0, 0, W, H,
			      new Color(255,255,255), new Canvas());
	   }


}
