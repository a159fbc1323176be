/*
 * Point feature read from or written to a shapefile point record. The stream constructor reads the
 * type and x, y, then consumes the extra fields of the Z and M variants. write emits a plain point
 * record, so z and measures are not written back.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * A point feature.
 */
public class PointZ extends GeoPoint implements ShapeRecord, Serializable {
    
    public double z = -1;
    
    /**
     * Static and shared by all instances: every Z record read is appended and kept here.
     */
    public static Vector allPoints = new Vector();
    
    public PointZ(LittleEndianDataInput in) throws IOException {
        
        // Forces little-endian order on the shared input before reading the record content.
        in.littleEndian = true;
        
        int shapeType = in.readInt();
        this.x = in.readDouble();
        this.y = in.readDouble();
        
        if (shapeType == 11) { // PointZ
            System.out.println("PointZ");
            
            double z = in.readDouble();
            this.z = z;
            System.out.println("z: " + z);
            
            // Read only to move the stream past the field; the value is dropped.
            double measure = in.readDouble();
            
            allPoints.addElement(this);
            
        }
        else if (shapeType == 21) { // PointM
            System.out.println("PointM");
            
            double measure = in.readDouble();
            
        }
        
        
    }
    
    
    public void write(ShapeOutputStream out) throws IOException {
        out.littleEndian = true;
        // Always type 1 (Point), whatever type was read.
        out.writeInt(1);
        out.writeDouble(this.x);
        out.writeDouble(this.y);
    }
    
    
    public PointZ(double x, double y) {
        this.x = x;
        this.y = y;
    }
    
    public PointZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public double getX() {
        return this.x;
    }
    
    public double getY() {
        return this.y;
    }
    
    public String toString() {
        return this.x + "," + this.y;
    }
    
    public int getShapeType() {
        return 1;
    }
    public int getContentLength() {
        // Counted in 16-bit words: a 4-byte type plus two 8-byte doubles makes 20 bytes, or 10
        // words.
        return 10;
    }
    
    
}
