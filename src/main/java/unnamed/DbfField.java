/*
 * Reads and holds one DBF column descriptor: its name, type letter, column position, width and
 * decimal count. readField consumes a fixed 32-byte block: 11 name bytes, 1 type byte, 4 skipped
 * bytes, 2 size bytes and 14 skipped bytes.
 */
package unnamed;

import java.io.IOException;

/**
 * Describes one field of a DBF file.
 */
public class DbfField implements DbfFieldReader {

	public StringBuffer name = new StringBuffer(11);
	public char type;
	public int index;
	public int length;
	public int decimalCount;

	public DbfField() {
	}

	public DbfField(String name, char type, int length, int decimalCount) {
		this.name = new StringBuffer(name);
		this.name.setLength(11);
		this.type = type;
		this.length = length;
		this.decimalCount = decimalCount;
	}

	public String toString() {
		return new String("" + name + " " + type + " " + length + "."
				+ decimalCount);
	}

	public void readField(final int columnIndex, LittleEndianDataInput in) throws IOException {

		byte nameBytes[] = new byte[11];

		for (int i = 0; i < 11; i++) {
			nameBytes[i] = in.readByte();
		}

		// This appends to the buffer, so it must start empty. The trim strips trailing spaces and
		// zero padding.
		name.append(new String(nameBytes).trim());

		type = (char) in.readUnsignedByte();

		this.index = columnIndex;

		in.skipBytes(4);

		switch (type) {
		case 'C':
		case 'D':
		case 'G':
		case 'L':
		case 'M':
		case 'c':
			length = in.readUnsignedByte();
			decimalCount = in.readUnsignedByte();
			// Non-numeric types still consume the decimal byte but report zero decimals.
			decimalCount = 0;
			break;
		case 'F':
		case 'N':
		case 'f':
		case 'n':
			length = in.readUnsignedByte();
			decimalCount = in.readUnsignedByte();
			break;
		default:
			// An unknown type is printed but its sizes are still read, which keeps the stream
			// aligned on the next descriptor.
			System.out.println("Help - wrong field type: " + type);
			length = in.readUnsignedByte();
			decimalCount = in.readUnsignedByte();
		}
		in.skipBytes(14);
	}
}
