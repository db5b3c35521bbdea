/*
 * A ByteReader that does a plain array copy from source into dest.
 */
package ObteRa;

/**
 * Copies bytes unchanged.
 */
class DefaultByteReader implements ByteReader {
  public void take(byte[] source, int pos, byte[] dest, int offset, int length) {
    System.arraycopy(source, pos, dest, offset, length);
  }
}
