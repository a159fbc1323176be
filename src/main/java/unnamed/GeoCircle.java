package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A circle stored as its center and radius, with its envelope being the bounding square.
 */
public class GeoCircle extends Geometry {
    private double centerX;
    private double centerY;
    public double radius;
    public GeoPoint origin = new GeoPoint(0.0, 0.0);


    /**
     * Center and radius stay 0, with an empty envelope.
     */
    public GeoCircle() {
        setBounds(new Envelope());
    }


    public GeoCircle(int _id, GeoPoint _center, double _radius) {
        this(_id, _center.getX(), _center.getY(), _radius);
    }


    public GeoCircle(int _id, double _x, double _y, double _radius) {
        // identifiant
        super.id = _id;

        // calculs du cercle
        centerX = _x;
        centerY = _y;
        radius = _radius;
        setBounds(new Envelope());
        // The envelope spans center ± radius; e.g. center (10,5) with radius 2 gives (8,3) to
        // (12,7).
        expandBounds(_x - radius, _y - radius);
        expandBounds(_x + radius, _y + radius);
    }


    public double getArea() {
        return Math.PI * Math.pow(radius, 2);
    }


    /**
     *  Gets the center of the GeoCircle object
     *
     * @return    The center value
     */
    public GeoPoint getCenter() {
        return new GeoPoint(centerX, centerY);
    }


    /**
     * Only the center is returned as a point.
     */
    public Vector getPoints() {
        Vector parts = new Vector();
        parts.addElement(new GeoPoint(centerX, centerY));
        return parts;
    }


    public int getId() {
        return super.id;
    }


    public boolean containsPoint(GeoPoint _point) {
        // on vérifie si le point est dans la bouding box du cercle
        if (!getEnvelope().contains(_point)) {
            return false;
        }

        // on vérifie ensuite si le point est à une distance inférieure
        // au rayon du cercle par rapport au centre
        if (Math.sqrt(Math.pow((_point.x - centerX), 2) + Math.pow((_point.y - centerY), 2)) < radius) {
            return true;
        }

        return false;
    }


    public boolean containsCircle(GeoCircle _circle) {
        /*
         * théouremu: si le centre d'un cercle C1 + son rayon est inclu dans
         * le cercle C2, alors l'ensemble de C1 est compris dans C2
         */
        return _circle.getCenter().distanceTo(getCenter()) + _circle.radius <= radius;
    }


    public boolean containsShape(Geometry _shape) {
        if (_shape instanceof GeoCircle) {
            return containsCircle((GeoCircle) _shape);
        } else {
            // if envelopes completely disjoint, out
            if (!getEnvelope().intersects(_shape.getEnvelope())) {
                return false;
            }

            // otherwise
            boolean containsPart = false;
            for (Enumeration p = _shape.getPoints().elements(); p.hasMoreElements() && !containsPart; ) {
                containsPart = containsPoint((GeoPoint) p.nextElement());
            }
            return containsPart;
        }
    }


    public String toString() {
        return "GeoCircle [id " + super.id + "] " + centerX + "," + centerY + "," + radius;
    }
}
