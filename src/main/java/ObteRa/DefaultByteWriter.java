/*
 * A plain ByteWriter copy that returns the target index just past the written bytes.
 */
package ObteRa;

/**
 * Copies bytes unchanged.
 */
class DefaultByteWriter implements ByteWriter {
  public int put(byte[] data, int offset, int length, byte[] target, int pos) {
    System.arraycopy(data, offset, target, pos, length);
    return pos + length;
  }
}
