package unnamed;

 public class LegendPanel extends ModelPanel {
	
		 public LegendItem item;
		 
	    public LegendPanel(ColorScale model,String label) {
	    	super(model);
	    	
	    	// Class count 0, 1 or 2 picks a filled box, line or point item; any other count gets the
	    	// filled box.
	    	switch(model.getClassCount()){
	    	case 0:
	    		item = new LegendItem(model, 100, label);
	    		break;
	    	case 1:
	    		item = new LineLegendItem(model, 100, label);
	    		break;
	    	case 2:
	    		item = new PointLegendItem(model, 100, label);
	    		break;
	    	default:
	    		item = new LegendItem(model, 100, label);
	    		break;
	    	}
	    	item.model=model;
			add(item);
	   
	    }
	    
	    public void refresh() {
	    }
	    
}
