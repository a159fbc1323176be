/*
 * Spatial index over geometries. Each node keeps every geometry that reached it and passes it down
 * to each overlapping quadrant child. Nodes at maxDepth or narrower than minSize act as leaves and
 * are searched linearly. Bounds changes mark the tree unindexed, and find and query then call
 * rebuild, which re-subdivides, discards the old children and reinserts. The root grows its bounds
 * to cover new geometries, which reach the children only after that rebuild.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

/**
 * A quadtree implementation
 */

public class QuadTree {
    
    /**
     * Only the public constructor sets this, and only the root may grow its bounds.
     */
    public boolean root = false;
    public boolean indexed = true;
    /**
     * Counts replaceBounds calls since the last rebuild; the 21st call with the default maxItems
     * rebuilds at once.
     */
    public int insertCount = 0;
    
    /**
     * The root has depth 1 and each child one more, so there are at most six levels of splitting
     * below the root.
     */
    public int depth = 0;
    public int maxDepth = 7;
    public int maxItems = 20;
    
    /**
     * Leaf test example: under a 10000-wide root, nodes are 5000, 2500, then 1250 wide, so depth 4
     * is a leaf.
     */
    public double minSize = 2000;
    
    public Envelope bounds;
    public Envelope[] childBounds = new Envelope[4];
    
    public QuadTree[] children = new QuadTree[4];
    public Vector items = null;
    
    
    public QuadTree() {
        this(null, 0);
        root = true;
    }
    
    /**
     * setBounds also computes the four quadrants; the parent passes its own depth.
     */
    private QuadTree(Envelope bounds, int depth) {
        setBounds(bounds);
        this.depth = depth + 1;
    }
    
    public void setBounds(Envelope bounds) {
        this.bounds = bounds;
        this.childBounds = subdivide(bounds);
    }
    
    /**
     * Unlike setBounds, this keeps the old quadrants, so childBounds lag behind the bounds until
     * rebuild.
     */
    public void replaceBounds(Envelope bounds) {
        this.bounds = new Envelope(bounds);
        this.indexed = false;
        this.insertCount++;
        if (this.insertCount > this.maxItems) {
            rebuild();
        }
        
    }
    
    public void rebuild() {
        
        this.childBounds = subdivide(bounds);
        
        // The items are copied first because they are cleared and reinserted; subdivide has
        // already dropped the children, so they regrow from scratch.
        Vector previousItems = new Vector(this.items);
        
        this.items = new Vector(previousItems.size(), this.maxItems);
        
        for (int i=0; i<previousItems.size(); i++) {
            insert((Geometry) previousItems.elementAt(i));
        }
        
        this.indexed = true;
        this.insertCount = 0;
        
    }
    
    public Envelope getBounds() {
        if (this.bounds == null) {
            return null;
        }
        else {
            return new Envelope(this.bounds);
        }
    }
    
    @SuppressWarnings("unchecked")
    public void insert(Geometry geo) {
        
        if (this.items == null) {
            this.items = new Vector();
        }
        // Every node stores the geometry before deciding whether to pass it on.
        this.items.addElement(geo);
        
        if (getBounds() == null) {
            // For the first geometry, its envelope becomes the bounds. The quadrants are still
            // null, so nothing goes to children until a rebuild.
            replaceBounds(geo.getEnvelope());
            return;
        }
        
        
        // On the root, a geometry lying outside the bounds makes them grow to the union, and the
        // geometry waits for the next rebuild to reach the children.
        if (this.root 
                && !getBounds().contains(geo.getEnvelope())
           ) {
            
            Envelope newBounds = new Envelope(
                this.bounds.x, this.bounds.y,
                this.bounds.width, this.bounds.height
            );
            Envelope geoBounds = geo.getEnvelope();
            newBounds.union(new Envelope(
                geoBounds.x, geoBounds.y,
                geoBounds.width, geoBounds.height
            ));
            replaceBounds(newBounds);
            return;
        }
        
        if (this.depth == this.maxDepth
                || Math.min(this.bounds.height, this.bounds.width) < this.minSize
           ) {
            return;
        }
        
        
        // A geometry overlapping several quadrants goes to each of those children, which are
        // created on first use.
        for (int i=0; i<4; i++) {
            if (this.childBounds[i] != null 
                    && this.childBounds[i].overlaps(geo.getEnvelope())
                    ) {
                if (this.children[i] == null) {
                    this.children[i] = new QuadTree(this.childBounds[i], this.depth);
                }
                this.children[i].insert(geo);
            }
        }
        
    }
    
    @SuppressWarnings("unchecked")
    public Geometry find(GeoPoint point) {
        // An empty tree has no bounds and holds nothing.
        if (this.bounds == null) {
            return null;
        }
        if (!indexed) {
            rebuild();
        }
        
        if (this.depth == this.maxDepth
                || Math.min(this.bounds.height, this.bounds.width) < this.minSize
           ) {
            // Leaf: returns the first stored geometry containing the point, in insertion order.
            for (int i=0; i<this.items.size(); i++) {
                Geometry geo = (Geometry) this.items.elementAt(i);
                if (geo.containsPoint(point)) {
                    return geo;
                }
            }
            return null;
        }
        
        // Quadrants without a child node are skipped; only the first quadrant containing the point
        // is searched.
        for (int i=0; i<4; i++) {
            if (this.children[i] == null) {
        	    continue;
            }
            else {
        	    if (this.childBounds[i].containsPoint(point)) {
                    return this.children[i].find(point);
        	    }
            }
        }
        
        return null;
        
    }
    
    
    @SuppressWarnings("unchecked")
    public Collection query(Envelope bounds) {
        
        if (!indexed) {
            rebuild();
        }
        
        HashSet allHits = new HashSet();
        if (this.bounds == null) {
            return allHits;
        }
        
        // When the query box covers this whole node, the node's own item vector is returned rather
        // than a copy.
        if (bounds.contains(this.bounds)) {
            return this.items;
        }
        
        if (this.depth == this.maxDepth
                || Math.min(this.bounds.height, this.bounds.width) < this.minSize
           ) {
            for (int i=0; i<this.items.size(); i++) {
                Geometry geo = (Geometry) this.items.elementAt(i);
                // Keeps geometries lying inside or crossing the box.
                if (geo.isWithin(bounds)
                        || geo.intersects(bounds)
                        ) {
                    allHits.add(geo);
                }
            }
            return allHits;
        }
        
        // The hash set removes repeats of geometries stored in several quadrants.
        for (int i=0; i<4; i++) {
            if (this.children[i] == null) {
        	    continue;
            }
            else {
        	    if (this.childBounds[i].overlaps(bounds)) {
        		    allHits.addAll(this.children[i].query(bounds));
        	    }
            }
        }
        
        return allHits;
        
    }
    
    
    /**
     * Splits the bounds into four quadrants and discards the current child nodes.
     */
    private Envelope[] subdivide(Envelope bounds) {
        
        Envelope[] quads = new Envelope[4];
        children = new QuadTree[4];
        
        // Requests a garbage collection on every subdivision, including each rebuild.
        System.gc();
        
        if (bounds == null) {
            // Without bounds, all four quadrants stay null, which insert treats as having no
            // child.
            return quads;
        }
        
        double width = bounds.width;
        double height = bounds.height;
        double x = bounds.x;
        double y = bounds.y;
        
        // For example, bounds (0,0,100,50) give corners (0,0), (50,0), (50,25), (0,25), each
        // quadrant 50 by 25, in that order.
        quads[0] = new Envelope(x, y, width/2, height/2);
        quads[1] = new Envelope(x + width/2, y, width/2, height/2);
        quads[2] = new Envelope(x + width/2, y + height/2, width/2, height/2);
        quads[3] = new Envelope(x, y + height/2, width/2, height/2);
        
        return quads;
        
    }
    
    
}
