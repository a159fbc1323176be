/*
 * Ordered list of coordinates, appended in the order addPoint is called.
 */
package unnamed;

import java.util.Vector;

public class PointChain {
    
    public Vector points = new Vector();
    
    
    public void addPoint(Coordinate p) {
        points.addElement(p);
    }
    
    
}
