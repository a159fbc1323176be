package unnamed;

import java.io.Serializable;

public class ShapeRecord2 implements Serializable {

	public RecordHeader header;
	public ShapeRecord shape;
	public int recordNumber = -1;

	public ShapeRecord2(RecordHeader header, ShapeRecord record) {

		this.header = header;
		this.shape = record;

	}

	public ShapeRecord2(int recordNumber, ShapeRecord record) {

		header = new RecordHeader(recordNumber, record);
		this.shape = record;

	}
}
