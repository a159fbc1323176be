package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The layout other GIS programs expect from the exported files.
 */
public class FileRulesTest {
  @TempDir
  File dir;

  /** dBASE III: 32-byte header, 32-byte descriptors ended by 0x0D, fixed-width rows, 0x1A. */
  @Test
  public void dbfHeaderDescriptorsAndRowsFollowTheDbaseLayout() throws Exception {
    DataSeries description = new DataSeries();
    description.name = "Description longue";
    description.putLabel(3, "Forêt");
    description.putLabel(4, "Pré humide");
    Vector points = new Vector();
    points.addElement(new GeoPoint(3, 1, 2));
    points.addElement(new GeoPoint(4, 3, 4));
    ShpExporter.write(new File(dir, "t"), ShpExporter.POINT, points, new Attribute[] { description });

    ByteBuffer dbf = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "t.dbf").toPath())).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals(0x03, dbf.get(0));
    assertEquals(2, dbf.getInt(4));
    assertEquals(32 + 32 + 1, dbf.getShort(8));
    assertEquals(1 + 10, dbf.getShort(10));
    // field name cut to 10 characters, zero-padded to 11; type, length, decimals
    assertEquals("Descriptio\0", new String(dbf.array(), 32, 11, "ISO-8859-1"));
    assertEquals('C', dbf.get(32 + 11));
    assertEquals(10, dbf.get(32 + 16));
    assertEquals(0, dbf.get(32 + 17));
    assertEquals(0x0D, dbf.get(64));
    assertEquals(" Forêt      Pré humide", new String(dbf.array(), 65, 22, "ISO-8859-1"));
    assertEquals(0x1A, dbf.get(87));
    assertEquals(88, dbf.capacity());

    // the .shx points at each record of the .shp: offset and content length in 16-bit words
    ByteBuffer shx = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "t.shx").toPath()));
    assertEquals((100 + 2 * 8) / 2, shx.getInt(24));
    assertEquals(50, shx.getInt(100));
    assertEquals(10, shx.getInt(104));
    assertEquals(50 + 4 + 10, shx.getInt(108));
    assertEquals((100 + 2 * 28) / 2, ByteBuffer.wrap(Files.readAllBytes(new File(dir, "t.shp").toPath())).getInt(24));
  }
}
