package ObteRa;

/**
 * Takes bytes out of a source's array.
 */
interface ByteReader {
  /** Copies length bytes from the source at pos into the destination range. */
  void take(byte[] source, int pos, byte[] dest, int offset, int length);
}
