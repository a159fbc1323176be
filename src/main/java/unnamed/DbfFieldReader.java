package unnamed;

import java.io.IOException;

/**
 * Reads one field descriptor of a .dbf header.
 */
public interface DbfFieldReader {
  public void readField(int index, LittleEndianDataInput in) throws IOException;
}
