package ObteRa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte helpers.
 */
public class ByteUtils {
  /**
   * The UTF-8 bytes of the text.
   */
  public static byte[] toBytes(String s) {
    // Null text throws.
    return s.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * count bytes of value from start.
   */
  public static byte[] copyOfRange(byte[] value, int start, int count) {
    // count is a length, not an end index: start 2, count 3 copies indexes 2 to 4.
    return Arrays.copyOfRange(value, start, start + count);
  }
}
