package ObteRa;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
final class ByteUtils {
  private ByteUtils() {
  }

  /** count bytes of value from start. */
  static byte[] copyOfRange(byte[] value, int start, int count) {
    return Arrays.copyOfRange(value, start, start + count);
  }
}
