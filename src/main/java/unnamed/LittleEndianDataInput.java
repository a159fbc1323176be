/*
 * Reads DataInput values from a stream in little-endian byte order by default, delegating to a
 * DataInputStream wrapped around the source. Numeric reads of 2, 4 or 8 bytes pull the bytes into
 * the shared scratch buffer and rebuild the value with the lowest byte first. Clearing
 * littleEndian makes those reads fall back to DataInputStream's big-endian methods. Single-byte,
 * boolean, line, UTF and bulk reads are passed through unchanged, whatever the flag says.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LittleEndianDataInput implements DataInput 
{
    public DataInputStream dataStream;
    public InputStream source;
    
	  // scratch buffer used to reorder bytes of multi-byte values
	  public byte scratch[];

    /**
     * Checked on every multi-byte read, so it can be switched between reads to mix byte orders in
     * one stream.
     */
    public boolean littleEndian = true;

    public LittleEndianDataInput(InputStream source)
    {
        this.source = source;
        this.dataStream = new DataInputStream(source);
        this.scratch = new byte[8];
    }

    public final short readShort() throws IOException 
    {
        if (!littleEndian)
            return(dataStream.readShort());

		    dataStream.readFully(scratch, 0, 2);
		    // Byte 0 is the low byte, so bytes 0x34 0x12 give 0x1234. The cast to short keeps the
		    // sign, so 0xFF 0xFF gives -1, while readUnsignedShort returns 65535 for the same
		    // bytes.
		    return (short)(((scratch[1] & 255) << 8) | (scratch[0] & 255));
    }

    public final int readUnsignedShort() throws IOException 
    {      
        if (!littleEndian)
            return(dataStream.readUnsignedShort());

        dataStream.readFully(scratch, 0, 2);
        return (((scratch[1] & 255) << 8) | (scratch[0] & 255));
    }

    public final char readChar() throws IOException
    {
        if (!littleEndian)
            return(dataStream.readChar());
            
        dataStream.readFully(scratch, 0, 2);
        return (char)(((scratch[1] & 255) << 8) | (scratch[0] & 255));
    }

    public final int readInt() throws IOException 
    {
        if (!littleEndian)
            return(dataStream.readInt());

		    dataStream.readFully(scratch, 0, 4);
		    // The top byte is not masked: shifting it by 24 pushes its sign-extended bits past bit
		    // 31, so it supplies exactly the sign and the high byte of the result.
		    return (((scratch[3] << 24) | ((scratch[2] & 255) 
		      << 16) | ((scratch[1] & 255) << 8) | (scratch[0] & 255)));
    }

    public final long readLong() throws IOException 
    {
        if (!littleEndian)
            return(dataStream.readLong());

		    dataStream.readFully(scratch, 0, 8);
		    // Same scheme over eight bytes. Byte 7 is left unmasked because the shift by 56 moves
		    // its sign extension out of the long.
		    return ((((long)scratch[7]) << 56) | (((long)(scratch[6] & 255)) << 48) 
		      | (((long)(scratch[5] & 255)) << 40) | (((long)(scratch[4] & 255)) << 32) 
		      | (((long)(scratch[3] & 255)) << 24) | (((long)(scratch[2] & 255)) << 16) 
		      | (((long)(scratch[1] & 255)) << 8) | ((long)(scratch[0] & 255)));
    }

    public final float readFloat() throws IOException 
    {
        if (!littleEndian)
            return(dataStream.readFloat());

        // Builds the int from the four bytes in little-endian order, then reinterprets its bits as
        // an IEEE 754 float, so the float's byte order follows the integer's.
        return (Float.intBitsToFloat(readInt()));
    }

    public final double readDouble() throws IOException 
    {
        if (!littleEndian)
            return(dataStream.readDouble());

        return (Double.longBitsToDouble(readLong()));
    }
    

	  public final void readFully(byte[] b) throws IOException 
	  {
        dataStream.readFully(b, 0, b.length);
    }

	  public final void readFully(byte[] b, int off, int len) throws IOException 
	  {
        dataStream.readFully(b, off, len);  
	  }

	  public final int skipBytes(int n) throws IOException 
	  {
		    return(dataStream.skipBytes(n));
	  }

	  public final boolean readBoolean() throws IOException 
	  {
        return(dataStream.readBoolean()); 
	  }

	  public final byte readByte() throws IOException 
	  {
        return(dataStream.readByte());
	  }

	  public final int readUnsignedByte() throws IOException 
	  {
        return(dataStream.readUnsignedByte());
	  }

	  public final String readLine ()  throws IOException 
	  {
		    return(dataStream.readLine()); 
	  }

	  public final String readUTF() throws IOException {
		    return(dataStream.readUTF());
	  }
	 
	  public final void close() throws IOException {
		    dataStream.close();
	  }
}
