/*
 * A PacketBuffer that keeps a 16-byte header area in front of its payload. Byte strings carry a
 * one-byte length prefix, and the class adds a writer for type-and-length records and a skip
 * method.
 */
package ObteRa;

class BoundedByteBuffer
  extends PacketBuffer
{
  // reserves a 16-byte header
  public BoundedByteBuffer()
  {
    writeInt(0);
    writeInt(0);
    writeInt(0);
    writeInt(0);
  }
  
  /**
   * Reads past the same four ints that the empty constructor writes, so reading starts at the
   * payload.
   */
  public BoundedByteBuffer(byte[] data)
  {
    super(data);
    readInt();
    readInt();
    readInt();
    readInt();
  }
  
  @Override
  public int getPayloadLength()
  {
    // count includes the header, so a count of 26 gives 10.
    return this.count - 16;
  }
  
  public boolean hasRemaining()
  {
    return this.position < this.count;
  }
  
  @Override
  public void writeLengthPrefixed(byte[] data)
  {
    if (data.length > 255) {
      throw new IllegalArgumentException("At most 255 bytes fit a 1-byte length.");
    }
    writeByte(data.length & 0xFF);
    writeBytes(data, 0, data.length);
  }
  
  @Override
  public byte[] readLengthPrefixed()
  {
    int length = readByte() & 0xFF;
    return readBytes(length);
  }
  
  public void putPrefixedBytes(int type, byte[] data)
  {
    writeShort(type);
    writeShort(data.length);
    writeBytes(data, 0, data.length);
  }
  
  public void advance(int count)
  {
    checkAvailable(count);
    this.position += count;
  }
}
