/*
 * Pairs a shape record with its record header, taken as read or built from a record number and the
 * shape.
 */
package unnamed;

import java.io.Serializable;

public class ShapefileRecord implements Serializable {

	public RecordHeader header;
	public ShapeRecord shape;
	public int recordNumber = -1;

	public ShapefileRecord(RecordHeader header, ShapeRecord record) {

		this.header = header;
		this.shape = record;

	}

	public ShapefileRecord(int recordNumber, ShapeRecord record) {

		header = new RecordHeader(recordNumber, record);
		this.shape = record;

	}
}
