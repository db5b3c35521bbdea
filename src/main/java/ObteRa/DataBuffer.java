package ObteRa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable byte buffer; text is UTF-8.
 */
class DataBuffer {
  private byte[] data = new byte[32];
  private int count;

  /** Appends the first n bytes of bytes. */
  void append(byte[] bytes, int n) {
    if (count + n > data.length) {
      data = Arrays.copyOf(data, Math.max(data.length * 2, count + n));
    }
    System.arraycopy(bytes, 0, data, count, n);
    count += n;
  }

  int length() {
    return count;
  }

  byte[] getBytes() {
    return Arrays.copyOf(data, count);
  }

  String getString() {
    return new String(data, 0, count, StandardCharsets.UTF_8);
  }

  void clear() {
    count = 0;
  }
}
