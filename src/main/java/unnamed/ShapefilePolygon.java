/*
 * Reads a polygon record of type 5, 15 or 25 from little-endian input into the inherited box,
 * parts and points, or builds one from arrays for export; Z and M values are read past, not
 * stored.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

public class ShapefilePolygon extends PolyLineRecord implements Serializable {

	public ShapefilePolygon(LittleEndianDataInput in) throws IOException,
			ShapeException {
		// little-endian input
		in.littleEndian = true;

		int shapeType = in.readInt();

		System.out.println("shapeType: " + shapeType);

		for (int i = 0; i < 4; i++) {
			box[i] = in.readDouble();
			System.out.println("box[" + i + "]: " + box[i]);
		}

		numParts = in.readInt();
		numPoints = in.readInt();

		System.out.println("numParts: " + numParts);
		System.out.println("numPoints: " + numPoints);

		// Negative counts, or more points than half of Integer.MAX_VALUE, throw before parts is
		// sized from numParts.
		if (numParts < 0 || numPoints < 0 || numPoints > (Integer.MAX_VALUE >> 1))
			throw new IOException("Invalid part or point count: " + numParts + ", " + numPoints);

		parts = new int[numParts];

		for (int i = 0; i < numParts; i++) {
			parts[i] = in.readInt();
		}

		for (int i = 0; i < numPoints; i++) {
			setPoint(i, in.readDouble(), in.readDouble());
		}
		if(shapeType == 15) {
			System.out.println("PolygonZ");
			double zMin = in.readDouble();
			double zMax = in.readDouble();
			for(int i=0;i<numPoints;i++) {
				double z = in.readDouble();
				System.out.println("z: "+z);
			}
			// With ignoreM set the m block stays unread; ShapeReader reads each record from its
			// own byte buffer, so later records keep their place.
			if(!ShapeChoiceSettings.ignoreM) {
				double mMin = in.readDouble();
				double mMax = in.readDouble();
				
				System.out.println("mMin: "+mMin+", mMax: "+mMax);
				
				for(int i=0;i<numPoints;i++) {
					double m = in.readDouble();
					System.out.println("m: "+m);
				}
			}
		}
		else if(shapeType == 25) {
			if(!ShapeChoiceSettings.ignoreM) {
				System.out.println("PolygonM");
				double mMin = in.readDouble();
				double mMax = in.readDouble();
				for(int i=0;i<numPoints;i++) {
					in.readDouble();
				}
			}
		}
	}

	public ShapefilePolygon(double box[], int parts[], PointZ points[]) {
		super(box, parts, points);
	}

	public int getShapeType() {
		return 5;
	}

	public int getContentLength() {
		// Length in 16-bit words without the record header: 22 for type, box and counts, 2 per
		// part, 8 per point; 1 part and 5 points give 64.
		return 22 + 2 * numParts + numPoints * 8;
	}

}
