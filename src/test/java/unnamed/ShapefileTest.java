/*
 * Writes shapefile records and files, then reads them back. At the lowest level, single records
 * are written through ShapeOutputStream after their RecordHeader, then decoded in the same order
 * with LittleEndianDataInput. At the file level, ShpExporter writes point, polyline and polygon
 * sets with a DBF text column, and ShapeReader must return the same geometries, indices and
 * labels. Further tests build .shp and .dbf bytes by hand to check that the reader follows each
 * record header and field width. They also check that it refuses an inconsistent DBF header.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShapefileTest {

	/**
	 * Each test gets a fresh directory for the files the exporter writes and the reader opens.
	 */
	@TempDir
	File dir;

	@Test
	void recordsWrittenAndReadBackWithTheirContentLength() throws Exception {
		// Parts {0, 3} split the polyline into vertices 0..2 and 3..4, while the polygon keeps all
		// five vertices as one part.
		PointZ[] vertices = { new PointZ(0, 0), new PointZ(4, 0), new PointZ(4, 3), new PointZ(0, 0), new PointZ(9, 9) };
		double[] box = { 0, 0, 9, 9 };
		ShapeRecord[] records = { new PointZ(1.5, -2.5), new PolyLineRecord(box, new int[] { 0, 3 }, vertices),
				new ShapefilePolygon(box, new int[] { 0 }, vertices) };

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ShapeOutputStream out = new ShapeOutputStream(bytes);
		for (int i = 0; i < records.length; i++) {
			new RecordHeader(i + 1, records[i]).writeTo(out);
			// Only the record body is measured: the size is taken after the header has been
			// written.
			int before = out.dataStream.size();
			records[i].write(out);
			// Content length counts 16-bit words, so the body's byte count is twice it.
			assertEquals(out.dataStream.size() - before, 2 * records[i].getContentLength());
		}
		// A point is 10 words, or 20 bytes: a 4-byte type and two 8-byte doubles, with no z
		// written here.
		assertEquals(10, records[0].getContentLength());

		// Records are read back strictly in order, each header followed by its body. A wrong
		// length in any body would misalign every later read.
		LittleEndianDataInput in = new LittleEndianDataInput(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(10, new RecordHeader(in).contentLength);
		PointZ point = new PointZ(in);
		assertEquals(1.5, point.x);
		assertEquals(-2.5, point.y);
		assertEquals(records[1].getContentLength(), new RecordHeader(in).contentLength);
		PolyLineRecord line = new PolyLineRecord(in);
		assertArrayEquals(new int[] { 0, 3 }, line.parts);
		assertEquals(9.0, line.getY(4));
		assertEquals(records[2].getContentLength(), new RecordHeader(in).contentLength);
		ShapefilePolygon polygon = new ShapefilePolygon(in);
		assertEquals(5, polygon.numPoints);
		assertEquals(3.0, polygon.getY(2));
	}

	@Test
	void exporterSetsReadBackByTheReader() throws Exception {
		// ids 5 and 7: the labels follow the geometries, which come back as records 0 and 1
		DataSeries name = new DataSeries();
		name.name = "Name";
		// The accented label checks that non-ASCII text survives the DBF round trip.
		name.putLabel(5, "Forêt");
		name.putLabel(7, "b");
		Attribute[] columns = { name };

		Vector points = new Vector();
		points.addElement(new GeoPoint(5, 600000.5, 2400000.25));
		points.addElement(new GeoPoint(7, 1, 2));
		Vector lines = new Vector();
		lines.addElement(new Polyline(5, new double[] { 0, 10, 20 }, new double[] { 0, 5, 0 }, 3));
		lines.addElement(new Polyline(7, new double[] { 1, 2 }, new double[] { 1, 2 }, 2));
		Vector polygons = new Vector();
		polygons.addElement(new GeoPolygon(5, new double[] { 0, 10, 10, 0 }, new double[] { 0, 0, 10, 0 }, 4));
		polygons.addElement(new GeoPolygon(7, new double[] { 3, 4, 4, 3 }, new double[] { 3, 3, 4, 3 }, 4));

		Vector[] sets = { points, lines, polygons };
		int[] types = { ShpExporter.POINT, ShpExporter.POLYLINE, ShpExporter.POLYGON };
		for (int k = 0; k < sets.length; k++) {
			File base = new File(dir, "theme_" + k);
			ShpExporter.write(base, types[k], sets[k], columns);
			// The URL names the file set without an extension. The reader finds the .shp and its
			// companions from that base.
			ShapeReader reader = new ShapeReader(new URL("file:///" + base.getAbsolutePath()));
			Theme theme = reader.read();
			// All three kinds report layer type 16.
			assertEquals(16, theme.layer.getType());
			assertEquals(base.getName(), theme.name.substring(theme.name.lastIndexOf("/") + 1));
			IndexedShapeSource layer = (IndexedShapeSource) theme.layer;
			// Querying the layer's whole bounds must return both records, in the order they were
			// written.
			assertArrayEquals(new int[] { 0, 1 }, layer.getIndices(layer.getBounds(), 0));
			for (int id = 0; id < 2; id++) {
				Geometry written = (Geometry) sets[k].elementAt(id);
				Geometry read = layer.getGeometry(id);
				assertEquals(written instanceof Polyline, read instanceof Polyline);
				assertEquals(written instanceof GeoPolygon, read instanceof GeoPolygon);
				// The check relies on the equals of getVertices' result, not on comparing
				// individual coordinates.
				assertEquals(written.getVertices(), read.getVertices());
			}
			Attribute label = reader.getAttribute("Name");
			assertEquals("Forêt", label.getLabel(0));
			assertEquals("b", label.getLabel(1));
		}
	}

	@Test
	void multiPartPolygonKeepsFirstRingAndPutsTheSecondInChildren() throws Exception {
		// The outer ring is already closed; its last point repeats the first.
		GeoPolygon outer = new GeoPolygon(0, new double[] { 0, 10, 10, 0 }, new double[] { 0, 0, 10, 0 }, 4);
		// not closed: the writer closes it
		GeoPolygon island = new GeoPolygon(0, new double[] { 20, 30, 30 }, new double[] { 20, 20, 30 }, 3);
		outer.children = new Vector();
		outer.children.addElement(island);
		Vector polygons = new Vector();
		polygons.addElement(outer);
		File base = new File(dir, "iles");
		// With null columns, no attribute data is passed to the writer.
		ShpExporter.write(base, ShpExporter.POLYGON, polygons, null);

		GeoPolygon read = (GeoPolygon) ((IndexedShapeSource) new ShapeReader(new URL("file:///" + base.getAbsolutePath())).read().layer).getGeometry(0);
		assertEquals(outer.getVertices(), read.getVertices());
		assertEquals(1, read.children.size());
		GeoPolygon ring = (GeoPolygon) read.children.elementAt(0);
		// The read island has four points: the writer appended the first point (20, 20) to close
		// it.
		assertArrayEquals(new double[] { 20, 30, 30, 20 }, ring.xs);
		assertArrayEquals(new double[] { 20, 20, 30, 20 }, ring.ys);
	}

	@Test
	void pointZRecordsWithoutMeasureAreEachReadAtTheirHeader() throws Exception {
		// as TerraSync writes them: content of 14 words (type, x, y, z), no m value
		ByteBuffer shp = ByteBuffer.allocate(100 + 3 * 36);
		// The 100-byte main header is big-endian. It holds the file code at offset 0 and the file
		// length in 16-bit words at offset 24: (100 + 108) / 2 = 104.
		shp.putInt(9994).putInt(24, shp.capacity() / 2).position(100);
		for (int i = 0; i < 3; i++) {
			// Each record is 36 bytes. The header is big-endian: the record number, then 14 words
			// of content. The content is little-endian: type 11 plus x, y and z, which is 4 + 24 =
			// 28 bytes.
			shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(14);
			shp.order(ByteOrder.LITTLE_ENDIAN).putInt(11).putDouble(10 + i).putDouble(20 + i).putDouble(30 + i);
		}
		Files.write(new File(dir, "releves.shp").toPath(), shp.array());

		IndexedShapeSource read = (IndexedShapeSource) new ShapeReader(new URL("file:///" + new File(dir, "releves").getAbsolutePath())).read().layer;
		for (int i = 0; i < 3; i++) {
			PointZ point = (PointZ) read.getGeometry(i);
			assertEquals(10 + i, point.x);
			assertEquals(20 + i, point.y);
			assertEquals(30 + i, point.z);
		}
	}

	@Test
	void dbfWithBadHeaderIsRefused() {
		// The bytes are a 32-byte header plus the 0x0D terminator, with the record count at offset
		// 4 and the record length at offset 10.
		byte[] header = new byte[33];
		header[0] = 3;
		header[4] = 1; // one record
		header[8] = 10; // header length 10: shorter than the header itself
		header[10] = 2;
		header[32] = 0x0D;
		assertThrows(DbfException.class, () -> ShapeReader.readDbf(new ByteArrayInputStream(header)));
	}

	@Test
	void dbfFieldOfAnotherTypeKeepsTheNextFieldsInPlace() throws Exception {
		// an integer field 'I' of 4 bytes, as other GIS programs write it, then a text field
		ByteBuffer dbf = ByteBuffer.allocate(32 + 2 * 32 + 1 + 15 + 1).order(ByteOrder.LITTLE_ENDIAN);
		dbf.put((byte) 3).position(4);
		dbf.putInt(1).putShort((short) (32 + 2 * 32 + 1)).putShort((short) 15).position(32);
		// In each descriptor, the name starts at offset 0, the type at 11 and the width at 16.
		dbf.put("NUM".getBytes()).position(32 + 11);
		dbf.put((byte) 'I').position(32 + 16);
		dbf.put((byte) 4).position(64);
		dbf.put("NAME".getBytes()).position(64 + 11);
		dbf.put((byte) 'C').position(64 + 16);
		dbf.put((byte) 10).position(96);
		dbf.put((byte) 0x0D).put((byte) ' ').putInt(7).put("Puits     ".getBytes()).put((byte) 0x1A);

		// If the reader did not skip the 'I' field by its 4-byte width, NAME would be read from
		// the wrong bytes. The padded "Puits" must come back trimmed.
		Attribute[] columns = ShapeReader.readDbf(new ByteArrayInputStream(dbf.array()));
		assertEquals(2, columns.length);
		assertEquals("NAME", columns[1].getName());
		assertEquals("Puits", columns[1].getLabel(0));
	}

	@Test
	void fileNameFromThemeName() {
		// The directory and extension are dropped and spaces become underscores. Without a name,
		// the index plus one is used: 2 gives theme_3.
		assertEquals("Mes_routes", ShpExporter.getBaseName("C:/donnees/Mes routes.mif", 0));
		assertEquals("theme_3", ShpExporter.getBaseName(null, 2));
	}
}
