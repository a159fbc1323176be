/*
 * Shows a ColorScale as a color bar between labels giving its minimum above and its maximum below,
 * matching the bar's top-to-bottom order.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Label;

 public class ResultPanel extends ModelPanel {
 	
 	  public ResultCanvas plot; 
	  public Label minLabel=new Label("0");
	  public Label maxLabel = new Label("0");
	  
	  public ResultPanel(ColorScale c) {
		super(c);
		setLayout(new BorderLayout());
		minLabel=new Label("0");
		maxLabel = new Label("0");
		add(minLabel, BorderLayout.NORTH);
		add(maxLabel, BorderLayout.SOUTH);
		
		plot = new ResultCanvas(this, model);
		// setModel calls back refresh, which fills both labels from the model's range.
		plot.setModel(c);
		this.add(plot, BorderLayout.CENTER);
		updateView();
	   }
	  
	  public void setModel(ColorScale c) {
		super.setModel(c);
	   }

	  /** Update min and max labels. */
	  public void refresh() {
		minLabel.setText("" + NumberFormatter.formatDouble(model.getRange()[0]));
		maxLabel.setText("" + NumberFormatter.formatDouble(model.getRange()[1]));
	   }
}
