package ObteRa;

/**
 * Puts bytes into a sink's target array.
 */
interface ByteWriter {
  /** Copies the bytes to the target at pos and returns the position after them. */
  int put(byte[] data, int offset, int length, byte[] target, int pos);
}
