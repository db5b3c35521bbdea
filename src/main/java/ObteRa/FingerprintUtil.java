package ObteRa;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer.
 */
public class FingerprintUtil extends ByteArrayOutputStream {
  public void append(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }

  public void clear() {
    reset();
  }
}
