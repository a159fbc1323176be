/*
 * PointChain subtype the loader uses for polyline records; adds nothing.
 */
package unnamed;

public class PolylineChain extends PointChain {
    
    public PolylineChain() {
        
    }
    
}
