/*
 * Gives short names over ByteArrayOutputStream; clear resets the count so the same buffer is
 * reused.
 */
package ObteRa;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer.
 */
class ByteAccumulator extends ByteArrayOutputStream {
  void append(byte b) {
    write(b);
  }

  void appendRange(byte[] data, int offset, int length) {
    write(data, offset, length);
  }

  void clear() {
    reset();
  }
}
