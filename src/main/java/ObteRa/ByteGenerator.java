/*
 * Returns new arrays of n bytes, each filled by the one static SecureRandomSource that every call
 * shares.
 */
package ObteRa;

/**
 * Random byte arrays.
 */
final class ByteGenerator {
  private static final SecureRandomSource SOURCE = new SecureRandomSource();

  private ByteGenerator() {
  }

  static byte[] generate(int n) {
    byte[] b = new byte[n];
    SOURCE.fillBytes(b);
    return b;
  }
}
