package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output mirror of LittleEndianDataInput: ints and doubles go out low byte first while
 * littleEndian is true, big-endian otherwise. The flag may be switched between writes.
 */
public class ShapeOutputStream {
  public DataOutputStream dataStream;
  public boolean littleEndian = true;

  public ShapeOutputStream(OutputStream target) {
    this.dataStream = new DataOutputStream(target);
  }

  public void writeInt(int value) throws IOException {
    dataStream.writeInt(littleEndian ? Integer.reverseBytes(value) : value);
  }

  public void writeDouble(double value) throws IOException {
    long bits = Double.doubleToLongBits(value);
    dataStream.writeLong(littleEndian ? Long.reverseBytes(bits) : bits);
  }

  public void close() throws IOException {
    dataStream.close();
  }
}
