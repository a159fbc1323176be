/*
 * Holds one polyline record in the shapefile layout, with its part start indices and its points
 * packed as x, y pairs in a single array. The reading constructor consumes the record from
 * little-endian input. That includes any Z or M ranges, which are skipped rather than kept, so the
 * input ends up past the data it read. write always emits the plain polyline layout, type 3, with
 * no Z or M values.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

public class PolyLineRecord implements ShapeRecord, Serializable {

	// 44byte (0 - 43) + 4*NumParts
	public double[] box = new double[4];
	public int numParts;
	public int numPoints;
	public int parts[];
	private double points[]; // numPoints << 1

	public PolyLineRecord() {
	}

	public PolyLineRecord(LittleEndianDataInput in) throws IOException {
		// little-endian input
		in.littleEndian = true;

		int shapeType = in.readInt();
		for (int i = 0; i < 4; i++)
			box[i] = in.readDouble();

		numParts = in.readInt();
		numPoints = in.readInt();

		// Stops numPoints << 1 from overflowing: 2^30 points would double to 2^31, which wraps
		// negative.
		if (numParts < 0 || numPoints < 0 || numPoints > (Integer.MAX_VALUE >> 1))
			throw new IOException("Invalid part or point count: " + numParts + ", " + numPoints);

		parts = new int[numParts];
		points = new double[numPoints << 1];

		// Parts read
		for (int i = 0; i < numParts; i++)
			parts[i] = in.readInt();

		// Points read
		for (int i = 0; i < numPoints; i++)
			setPoint(i, in.readDouble(), in.readDouble());

		// z values
		if (shapeType == 13) {
			System.out.println("PolyLineZ");
			// Each Z or M range is two doubles, a minimum and a maximum, followed by one double
			// per point.
			in.readDouble();
			in.readDouble();
			for (int i = 0; i < numPoints; i++)
				in.readDouble();
			// m values are read only when they are not ignored
			if (!ShapeChoiceSettings.ignoreM) {
				in.readDouble();
				in.readDouble();
				for (int i = 0; i < numPoints; i++)
					in.readDouble();
			}
		} else if (shapeType == 23 && !ShapeChoiceSettings.ignoreM) {
			System.out.println("PolyLineM");
			in.readDouble();
			in.readDouble();
			for (int i = 0; i < numPoints; i++)
				in.readDouble();
		}
	}

	public PolyLineRecord(double box[], int parts[], PointZ points[]) {
		// The box and parts arrays are kept as passed, not copied. Only x and y of each point are
		// stored.
		this.box = box;
		this.parts = parts;
		numParts = parts.length;
		numPoints = points.length;
		this.points = new double[numPoints << 1];
		for (int i = 0; i < points.length; i++)
			setPoint(i, points[i].getX(), points[i].getY());

	}

	public void setPoint(int i, double x, double y) {
		// Allocates lazily from numPoints, so numPoints must be set before the first call on a
		// record built empty.
		if (points == null)
			points = new double[numPoints << 1];
		// Point i fills slots 2i and 2i+1; point 3 uses slots 6 and 7.
		points[i << 1] = x;
		points[(i << 1) + 1] = y;
	}

	public double getX(int i) {
		return points[i << 1];
	}

	public double getY(int i) {
		return points[(i << 1) + 1];
	}

	public void write(ShapeOutputStream out) throws IOException {

		// little-endian output
		out.littleEndian = true;
		out.writeInt(getShapeType());
		for (int i = 0; i < 4; i++) {
			out.writeDouble(box[i]);
		}
		out.writeInt(numParts);
		out.writeInt(numPoints);

		for (int i = 0; i < numParts; i++) {
			out.writeInt(parts[i]);
		}

		for (int i = 0; i < numPoints; i++) {
			out.writeDouble(getX(i));
			out.writeDouble(getY(i));
		}

	}

	public PointZ getPoint(int i) {
		return new PointZ(getX(i), getY(i));
	}

	public PointZ[] getPart(int i) {
		if (i > numParts - 1)
			return null;
		// With parts {0, 4} and 10 points, part 0 holds points 0-3 and part 1 holds points 4-9.
		int start = parts[i];
		int end;
		if (i == numParts - 1)
			end = numPoints;
		else
			end = parts[i + 1];
		int count = end - start;
		PointZ[] part = new PointZ[count];
		for (int j = 0; j < count; j++) {
			part[j] = getPoint(j + start);
		}
		return part;
	}

	public int getShapeType() {
		return 3;
	}

	public int getContentLength() {
		// Counts 16-bit words: 44 bytes of fixed fields make 22, each part index 2, and each point
		// 8. One part with 3 points gives 48 words, which is 96 bytes.
		return 22 + 2 * numParts + 8 * numPoints;
	}
}
