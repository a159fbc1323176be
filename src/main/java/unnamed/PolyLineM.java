/*
 * Reads and writes one measured polyline shape record (type 23): the bounding box, the part start
 * indices, the XY points, the M range and one M value per point. The constructor and write use the
 * same field order, and each switches the stream to little-endian first. getPart slices the points
 * between consecutive part offsets.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

public class PolyLineM implements ShapeRecord, Serializable {

	// 44byte (0 - 43) + 4*NumParts
	public double[] box = new double[4];
	public int numParts;
	public int numPoints;
	public int parts[];
	public PointZ points[];
	public double[] mRange = new double[2];
	public double[] mValues = null;

	public PolyLineM() {
	}

	public PolyLineM(LittleEndianDataInput in) throws IOException {
		// little-endian input
		in.littleEndian = true;

		// The type code is consumed but not compared with 23.
		int type = in.readInt();

		for (int i = 0; i < 4; i++)
			box[i] = in.readDouble();

		numParts = in.readInt();
		numPoints = in.readInt();

		// Rejecting negative counts here keeps the array allocations below from throwing
		// NegativeArraySizeException.
		if (numParts < 0 || numPoints < 0)
			throw new IOException("Invalid part or point count: " + numParts + ", " + numPoints);

		parts = new int[numParts];
		points = new PointZ[numPoints];
		mValues = new double[numPoints];

		// Parts read
		for (int i = 0; i < numParts; i++)
			parts[i] = in.readInt();

		// Points read
		for (int i = 0; i < numPoints; i++) {
			double x = in.readDouble();
			double y = in.readDouble();
			points[i] = new PointZ(x, y);
		}

		// m range read
		for (int i = 0; i < 2; i++)
			mRange[i] = in.readDouble();

		// m reading
		for (int i = 0; i < numPoints; i++)
			mValues[i] = in.readDouble();

	}

	public void write(ShapeOutputStream out) throws IOException {

		// little-endian output
		out.littleEndian = true;
		out.writeInt(23);
		for (int i = 0; i < 4; i++)
			out.writeDouble(box[i]);

		out.writeInt(numParts);
		out.writeInt(numPoints);

		for (int i = 0; i < numParts; i++)
			out.writeInt(parts[i]);

		for (int i = 0; i < numPoints; i++) {
			out.writeDouble(points[i].x);
			out.writeDouble(points[i].y);
		}

		for (int i = 0; i < 2; i++)
			out.writeDouble(mRange[i]);

		for (int i = 0; i < numPoints; i++)
			out.writeDouble(mValues[i]);

	}

	public PointZ[] getPart(int i) {
		// An index past the last part yields null.
		if (i > numParts - 1)
			return null;
		int start = parts[i];
		int end;
		if (i == numParts - 1)
			end = numPoints;
		else
			end = parts[i + 1];
		// For parts {0, 3} and 5 points, part 1 has start 3, end 5 and count 2.
		int count = end - start;
		PointZ[] part = new PointZ[count];
		for (int j = 0; j < count; j++) {
			part[j] = points[j + start];
		}
		return part;
	}

	public int getShapeType() {
		return 23;
	}

	public int getContentLength() {
		// The length is counted in 16-bit words. There are 60 fixed bytes (type, box, counts, M
		// range), plus 4 per part and 24 per point (X, Y, M), and the total is halved.
		return 30 + 2 * numParts + 12 * numPoints;
	}
}
