package unnamed;

/**
 * Chain built from a PLINE record; REGION records use a plain PointChain.
 */
public class Polyline2 extends PointChain {
    
    public Polyline2() {
        
    }
    
}
