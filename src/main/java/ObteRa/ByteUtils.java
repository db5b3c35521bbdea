package ObteRa;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers.
 */
public class ByteUtils {
  /**
   * The UTF-8 bytes of the text.
   */
  public static byte[] toBytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
