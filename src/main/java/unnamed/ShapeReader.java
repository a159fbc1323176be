package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Reads a shapefile set (.shp geometries, .dbf attributes) into one theme. Every record gives one
 * geometry whose id is the record index (0-based), the same index as its .dbf row.
 */
public class ShapeReader {

	private URL base;
	private Attribute[] attributes = null;

	/**
	 * @param base url of the set without extension; ".shp" and ".dbf" are appended
	 */
	public ShapeReader(URL base) {
		this.base = base;
	}

	public Theme read() throws IOException {

		ShapeFactory factory = new ShapeFactory();
		factory.setType(1);

		// BufferedInputStream so that the next byte can be looked at (mark/reset) without losing it:
		// LittleEndianDataInput reads straight from its source.
		BufferedInputStream source = new BufferedInputStream(new URL(base + ".shp").openStream());
		LittleEndianDataInput in = new LittleEndianDataInput(source);
		try {
			// 100-byte header: file code (big-endian), 5 unused ints, file length, then version,
			// shape type and bounds (little-endian)
			in.littleEndian = false;
			int fileCode = in.readInt();
			if (fileCode != 9994)
				throw new IOException("Fichier SHP invalide (code " + fileCode + ") : " + base);
			in.skipBytes(96);

			int index = 0;
			while (true) {
				source.mark(1);
				if (source.read() == -1)
					break;
				source.reset();

				RecordHeader header = new RecordHeader(in);

				// The record is read from its own bytes, as many as its header gives, so the next
				// record starts at the next header whatever the record class reads; one that reads
				// past them (a PointZ with no m value) gets zeros.
				byte[] content = new byte[header.contentLength * 4];
				in.readFully(content, 0, header.contentLength * 2);
				ByteArrayInputStream bytes = new ByteArrayInputStream(content);
				LittleEndianDataInput record = new LittleEndianDataInput(bytes);

				// the shape type is read again by the record class
				record.littleEndian = true;
				int shapeType = record.readInt();
				bytes.reset();

				switch (shapeType) {
				case 1:
				case 11:
				case 21:
					PointZ point = new PointZ(record);
					point.id = index;
					factory.addPoint(point);
					break;
				case 3:
				case 13:
				case 23:
					// PolyLineRecord reads the z and m values of types 13 and 23 and honours
					// ShapeChoiceSettings.ignoreM (PolyLineM would always read m)
					GeoPolygon polyline = toGeometry(new PolyLineRecord(record), index, true);
					if (polyline != null)
						factory.addLine((Polyline) polyline);
					break;
				case 5:
				case 15:
				case 25:
					ShapefilePolygon polygon;
					try {
						polygon = new ShapefilePolygon(record);
					} catch (ShapeException e) {
						throw new IOException(e.getMessage());
					}
					GeoPolygon geoPolygon = toGeometry(polygon, index, false);
					if (geoPolygon != null)
						factory.addPolygon(geoPolygon);
					break;
				default:
					// null shape (0) or a type without a map geometry: its row keeps its index
					break;
				}
				index++;
			}
		} finally {
			in.close();
		}

		try {
			InputStream dbf = new URL(base + ".dbf").openStream();
			try {
				attributes = readDbf(dbf);
			} finally {
				dbf.close();
			}
		} catch (FileNotFoundException e) {
			// no .dbf: the theme has no attributes
			attributes = null;
		} catch (DbfException e) {
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}

		factory.setType(16);
		Theme theme = new Theme(factory);
		theme.name = base.getPath();
		return theme;
	}

	/**
	 * The .dbf column of that field name, or null. Valid after read().
	 */
	public Attribute getAttribute(String fieldName) {
		for (int i = 0; attributes != null && i < attributes.length; i++) {
			if (attributes[i].getName().equals(fieldName))
				return attributes[i];
		}
		return null;
	}

	/**
	 * All .dbf columns in file order, or null when the set has no .dbf. Valid after read().
	 */
	public Attribute[] getAttributes() {
		return attributes;
	}

	/**
	 * The record as a map line (line true) or area with the given id: its first part, the further
	 * parts or rings in its children, the bounds covering them all; null when it has no part.
	 */
	private static GeoPolygon toGeometry(PolyLineRecord record, int index, boolean line) {
		GeoPolygon first = null;
		for (int i = 0; i < record.numParts; i++) {
			PointZ[] points = record.getPart(i);
			GeoPolygon part = line ? new Polyline(index, xValues(points), yValues(points), points.length)
					: new GeoPolygon(index, xValues(points), yValues(points), points.length);
			if (first == null) {
				first = part;
				continue;
			}
			if (first.children == null)
				first.children = new Vector();
			first.children.addElement(part);
			first.toBounds().include(part.toBounds());
		}
		return first;
	}

	private static double[] xValues(PointZ[] points) {
		double[] values = new double[points.length];
		for (int i = 0; i < points.length; i++)
			values[i] = points[i].x;
		return values;
	}

	private static double[] yValues(PointZ[] points) {
		double[] values = new double[points.length];
		for (int i = 0; i < points.length; i++)
			values[i] = points[i].y;
		return values;
	}

	/**
	 * Reads a .dbf: 32-byte header, 32-byte field descriptors up to 0x0D, then the records (one
	 * delete-flag byte and the fixed-width fields). Every column becomes a DataSeries of trimmed
	 * labels keyed by record index. Text is read as ISO-8859-1.
	 */
	static Attribute[] readDbf(InputStream stream) throws IOException, DbfException {

		BufferedInputStream source = new BufferedInputStream(stream);
		LittleEndianDataInput in = new LittleEndianDataInput(source);
		in.littleEndian = true;

		int recordCount;
		int headerLength;
		int recordLength;
		try {
			// version byte and date of last update (3 bytes) are not used
			in.skipBytes(4);
			recordCount = in.readInt();
			headerLength = in.readUnsignedShort();
			recordLength = in.readUnsignedShort();
			in.readFully(new byte[20]);
		} catch (EOFException e) {
			throw new DbfException("En-tête DBF incomplet");
		}
		if (recordCount < 0 || headerLength < 33 || recordLength < 1)
			throw new DbfException("En-tête DBF invalide : " + recordCount + " enregistrements, en-tête de "
					+ headerLength + " octets, enregistrements de " + recordLength + " octets");

		// descriptors until 0x0D, all inside the header length
		Vector fields = new Vector();
		int read = 32;
		while (true) {
			source.mark(1);
			int next = source.read();
			if (next == 0x0D)
				break;
			if (next == -1 || read + 32 + 1 > headerLength)
				throw new DbfException("En-tête DBF invalide : pas de fin de descripteurs (0x0D) dans les "
						+ headerLength + " octets de l'en-tête");
			source.reset();
			DbfField field = new DbfField();
			field.readField(fields.size(), in);
			fields.addElement(field);
			read += 32;
		}
		in.skipBytes(headerLength - read - 1);

		int width = 1;
		for (int i = 0; i < fields.size(); i++)
			width += ((DbfField) fields.elementAt(i)).length;
		if (width > recordLength)
			throw new DbfException("En-tête DBF invalide : champs de " + width + " octets pour des enregistrements de "
					+ recordLength + " octets");

		DataSeries[] columns = new DataSeries[fields.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new DataSeries();
			columns[i].name = ((DbfField) fields.elementAt(i)).name.toString();
		}

		byte[] record = new byte[recordLength];
		for (int r = 0; r < recordCount; r++) {
			in.readFully(record);
			// byte 0 is the delete flag; a deleted row keeps its index so rows stay aligned with records
			int offset = 1;
			for (int i = 0; i < columns.length; i++) {
				int length = ((DbfField) fields.elementAt(i)).length;
				columns[i].putLabel(r, new String(record, offset, length, "ISO-8859-1").trim());
				offset += length;
			}
		}
		return columns;
	}
}
