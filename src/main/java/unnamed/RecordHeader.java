/*
 * Holds a shapefile record's number and content length, read or written as two big-endian ints.
 * When built for writing, the length is taken from the shape.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

public class RecordHeader implements Serializable {
	
	private int recordNumber = -1;
	public int contentLength = -1;

	public RecordHeader(LittleEndianDataInput in) throws IOException {

		// big-endian input
		in.littleEndian = false;
		recordNumber = in.readInt();
		contentLength = in.readInt();
		System.out.println("In contentLength = " + recordNumber + "   " + contentLength);

	}

	public RecordHeader(int recordNumber, ShapeRecord shape) {

		this.recordNumber = recordNumber;
		this.contentLength = shape.getContentLength();

	}

	public void writeTo(ShapeOutputStream out) throws IOException {

		// big-endian output
		out.littleEndian = false;
		out.writeInt(recordNumber);
		out.writeInt(contentLength);

	}

}
