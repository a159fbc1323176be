package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the themes as shapefile sets (.shp, .shx, .dbf): one set per theme and geometry kind,
 * named <theme>_points, <theme>_lignes or <theme>_surfaces. Coordinates are written as stored (in
 * the project projection), attributes as text ('C') fields.
 */
public class ShpExporter {

	static final int POINT = 1;
	static final int POLYLINE = 3;
	static final int POLYGON = 5;

	/**
	 * Exports every theme of the application into the directory. A theme whose set cannot be
	 * written is reported on the console; the others are still written.
	 */
	public static void export(Arpenter app, String dirPath) {
		Hashtable usedNames = new Hashtable();
		for (int i = 0; i < app.themes.getCount(); i++) {
			LayerEntry entry = (LayerEntry) app.themes.get(i);
			Theme theme = entry.theme;
			// raster entries have no theme
			if (theme == null || !(theme.layer instanceof IndexedShapeSource))
				continue;
			IndexedShapeSource layer = (IndexedShapeSource) theme.layer;

			Vector points = new Vector();
			Vector lines = new Vector();
			Vector polygons = new Vector();
			int ids[] = layer.getIndices(layer.getBounds(), 0);
			for (int j = 0; j < ids.length; j++) {
				Geometry geometry = layer.getGeometry(ids[j]);
				// Polyline extends GeoPolygon, so it is tested first
				if (geometry instanceof Polyline)
					lines.addElement(geometry);
				else if (geometry instanceof GeoPolygon)
					polygons.addElement(geometry);
				else if (geometry instanceof GeoPoint)
					points.addElement(geometry);
			}

			// two themes of the same name do not overwrite each other
			String name = getBaseName(theme.name, i);
			if (usedNames.containsKey(name))
				name = name + "_" + (i + 1);
			usedNames.put(name, name);

			Attribute[] columns = app.themes.getAttributes(theme);
			try {
				if (points.size() > 0)
					write(new File(dirPath, name + "_points"), POINT, points, columns);
				if (lines.size() > 0)
					write(new File(dirPath, name + "_lignes"), POLYLINE, lines, columns);
				if (polygons.size() > 0)
					write(new File(dirPath, name + "_surfaces"), POLYGON, polygons, columns);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes a one-point set "test" into the export directory, through the same writer.
	 */
	public static void runTest() {
		File dir = new File(Settings.exportDir);
		dir.mkdirs();

		// a point in Lambert II étendu, the default projection
		Vector points = new Vector();
		points.addElement(new GeoPoint(0, 600000, 2400000));
		DataSeries name = new DataSeries();
		name.name = "Name";
		name.putLabel(0, "test");
		try {
			write(new File(dir, "test"), POINT, points, new Attribute[] { name });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Theme name after the last "/" or "\", without extension, spaces and characters that a file
	 * name cannot hold replaced by "_"; "theme_<n>" when nothing is left.
	 */
	static String getBaseName(String themeName, int index) {
		String name = themeName == null ? "" : themeName.trim();
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			result.append(" :*?\"<>|".indexOf(c) == -1 ? c : '_');
		}
		if (result.length() == 0)
			return "theme_" + (index + 1);
		return result.toString();
	}

	/**
	 * Writes base.shp, base.shx and base.dbf. The geometries are all of the given shape type
	 * (POINT: GeoPoint, POLYLINE: Polyline, POLYGON: GeoPolygon); record i holds geometry i and
	 * row i of the .dbf its labels (looked up by the geometry id). The children of a line or a
	 * polygon become further parts of its record.
	 */
	static void write(File base, int shapeType, Vector geometries, Attribute[] columns) throws IOException {
		String path = base.getPath();
		System.out.println("export SHP: " + path + ".shp");

		ShapeRecord[] records = new ShapeRecord[geometries.size()];
		double[] box = null;
		int fileLength = 50;
		for (int i = 0; i < records.length; i++) {
			records[i] = toRecord(shapeType, (Geometry) geometries.elementAt(i));
			double[] recordBox;
			if (shapeType == POINT) {
				PointZ point = (PointZ) records[i];
				recordBox = new double[] { point.x, point.y, point.x, point.y };
			} else {
				recordBox = ((PolyLineRecord) records[i]).box;
			}
			if (box == null) {
				box = (double[]) recordBox.clone();
			} else {
				box[0] = Math.min(box[0], recordBox[0]);
				box[1] = Math.min(box[1], recordBox[1]);
				box[2] = Math.max(box[2], recordBox[2]);
				box[3] = Math.max(box[3], recordBox[3]);
			}
			fileLength += 4 + records[i].getContentLength();
		}
		if (box == null)
			box = new double[4];

		ShapeOutputStream shp = new ShapeOutputStream(new BufferedOutputStream(new FileOutputStream(path + ".shp")));
		ShapeOutputStream shx = new ShapeOutputStream(new BufferedOutputStream(new FileOutputStream(path + ".shx")));
		try {
			writeHeader(shp, fileLength, shapeType, box);
			writeHeader(shx, 50 + 4 * records.length, shapeType, box);
			int offset = 50;
			for (int i = 0; i < records.length; i++) {
				// record numbers start at 1
				ShapefileRecord record = new ShapefileRecord(i + 1, records[i]);
				record.header.writeTo(shp);
				record.shape.write(shp);

				shx.littleEndian = false;
				shx.writeInt(offset);
				shx.writeInt(record.header.contentLength);
				offset += 4 + record.header.contentLength;
			}
		} finally {
			shp.close();
			shx.close();
		}

		writeDbf(new File(path + ".dbf"), geometries, columns);
	}

	/**
	 * The 100-byte header shared by .shp and .shx; the file length is in 16-bit words.
	 */
	private static void writeHeader(ShapeOutputStream out, int fileLength, int shapeType, double[] box) throws IOException {
		out.littleEndian = false;
		out.writeInt(9994);
		for (int i = 0; i < 5; i++)
			out.writeInt(0);
		out.writeInt(fileLength);

		out.littleEndian = true;
		out.writeInt(1000);
		out.writeInt(shapeType);
		for (int i = 0; i < 4; i++)
			out.writeDouble(box[i]);
		// z and m ranges
		for (int i = 0; i < 4; i++)
			out.writeDouble(0);
	}

	private static ShapeRecord toRecord(int shapeType, Geometry geometry) {
		if (shapeType == POINT) {
			GeoPoint point = (GeoPoint) geometry;
			return new PointZ(point.x, point.y);
		}

		Vector rings = new Vector();
		rings.addElement(geometry);
		if (geometry.hasChildren())
			rings.addAll(geometry.children);

		Vector points = new Vector();
		int[] parts = new int[rings.size()];
		for (int r = 0; r < rings.size(); r++) {
			GeoPolygon ring = (GeoPolygon) rings.elementAt(r);
			parts[r] = points.size();
			for (int i = 0; i < ring.numPoints; i++)
				points.addElement(new PointZ(ring.xs[i], ring.ys[i]));
			// a polygon ring is closed in the file: the first point is repeated when it is not
			int last = ring.numPoints - 1;
			if (shapeType == POLYGON && ring.numPoints > 0 && (ring.xs[0] != ring.xs[last] || ring.ys[0] != ring.ys[last]))
				points.addElement(new PointZ(ring.xs[0], ring.ys[0]));
		}
		PointZ[] vertices = new PointZ[points.size()];
		points.copyInto(vertices);

		// xmin, ymin, xmax, ymax, as the record readers take it
		double[] box = new double[4];
		for (int i = 0; i < vertices.length; i++) {
			if (i == 0 || vertices[i].x < box[0])
				box[0] = vertices[i].x;
			if (i == 0 || vertices[i].y < box[1])
				box[1] = vertices[i].y;
			if (i == 0 || vertices[i].x > box[2])
				box[2] = vertices[i].x;
			if (i == 0 || vertices[i].y > box[3])
				box[3] = vertices[i].y;
		}

		if (shapeType == POLYGON)
			return new ShapefilePolygon(box, parts, vertices);
		return new PolyLineRecord(box, parts, vertices);
	}

	/**
	 * One 'C' field per column (name cut to 10 characters, length of the longest label, 1 to 254),
	 * text in ISO-8859-1. A theme without columns gets one field "ID" with the geometry ids.
	 */
	private static void writeDbf(File file, Vector geometries, Attribute[] columns) throws IOException {
		int rows = geometries.size();
		int fieldCount = columns == null || columns.length == 0 ? 1 : columns.length;

		DbfField[] fields = new DbfField[fieldCount];
		String[][] labels = new String[fieldCount][rows];
		for (int f = 0; f < fieldCount; f++) {
			String fieldName = "ID";
			if (columns != null && columns.length > 0)
				fieldName = columns[f].getName().trim().replace(' ', '_');
			if (fieldName.length() > 10)
				fieldName = fieldName.substring(0, 10);

			int length = 1;
			for (int r = 0; r < rows; r++) {
				int id = ((Geometry) geometries.elementAt(r)).getId();
				String label = "" + id;
				if (columns != null && columns.length > 0)
					label = columns[f].getLabel(id) == null ? "" : columns[f].getLabel(id).trim();
				if (label.length() > 254)
					label = label.substring(0, 254);
				labels[f][r] = label;
				length = Math.max(length, label.length());
			}
			fields[f] = new DbfField(fieldName, 'C', length, 0);
		}

		int recordLength = 1;
		for (int f = 0; f < fieldCount; f++)
			recordLength += fields[f].length;

		ShapeOutputStream out = new ShapeOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			Calendar today = Calendar.getInstance();
			out.dataStream.writeByte(0x03);
			out.dataStream.writeByte(today.get(Calendar.YEAR) - 1900);
			out.dataStream.writeByte(today.get(Calendar.MONTH) + 1);
			out.dataStream.writeByte(today.get(Calendar.DAY_OF_MONTH));
			out.littleEndian = true;
			out.writeInt(rows);
			writeShort(out, 32 + 32 * fieldCount + 1);
			writeShort(out, recordLength);
			out.dataStream.write(new byte[20]);

			for (int f = 0; f < fieldCount; f++) {
				// the name is padded with zero bytes to 11
				out.dataStream.write(fields[f].name.toString().getBytes("ISO-8859-1"));
				out.dataStream.writeByte(fields[f].type);
				out.dataStream.write(new byte[4]);
				out.dataStream.writeByte(fields[f].length);
				out.dataStream.writeByte(fields[f].decimalCount);
				out.dataStream.write(new byte[14]);
			}
			out.dataStream.writeByte(0x0D);

			for (int r = 0; r < rows; r++) {
				// not deleted
				out.dataStream.writeByte(' ');
				for (int f = 0; f < fieldCount; f++) {
					byte[] text = labels[f][r].getBytes("ISO-8859-1");
					out.dataStream.write(text);
					for (int i = text.length; i < fields[f].length; i++)
						out.dataStream.writeByte(' ');
				}
			}
			// end of file
			out.dataStream.writeByte(0x1A);
		} finally {
			out.close();
		}
	}

	private static void writeShort(ShapeOutputStream out, int value) throws IOException {
		out.dataStream.writeByte(value & 255);
		out.dataStream.writeByte((value >> 8) & 255);
	}
}
