package ObteRa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads codes of a given bit width, least significant bit first, from buffered input. Boundaries are
 * counted from an origin: the start, or the position at the last compact().
 */
class BitReader {
  private byte[] buf = new byte[1024];
  private int size;
  private int bitPos;
  private long originBits;

  int availableBits() {
    return size * 8 - bitPos;
  }

  boolean needsMore(int bits) {
    return availableBits() < bits;
  }

  /** Reads more input after the unread bits; returns the count read, 0 at the end. */
  int fill(InputStream input) throws IOException {
    dropConsumed();
    int count = input.readNBytes(buf, size, buf.length - size);
    size += count;
    return count;
  }

  int readCode(int bits) {
    int code = 0;
    for (int i = 0; i < bits; i++, bitPos++) {
      // Bits are taken least significant first. Bit i of the code comes from bit (bitPos & 7) of
      // byte bitPos >> 3.
      code |= ((buf[bitPos >> 3] >> (bitPos & 7)) & 1) << i;
    }
    return code;
  }

  /** Moves on to the next multiple of bits bytes (8 codes of that width) from the origin. */
  void skipToBoundary(int bits) {
    // This rounds up to the next multiple of group counted from the origin. Example with bits 9:
    // group is 72, done 10 gives origin + 72, and done 0 stays put.
    long group = 8L * bits;
    long done = bitPos - originBits;
    bitPos = (int) (originBits + (done + group - 1) / group * group);
  }

  /** Drops the bytes read and makes the current position the origin. */
  void compact() {
    dropConsumed();
    originBits = bitPos;
  }

  private void dropConsumed() {
    // A partly read byte is kept. originBits moves by the same amount, so boundaries stay relative
    // to the origin.
    int drop = Math.min(bitPos >> 3, size);
    System.arraycopy(buf, drop, buf, 0, size - drop);
    size -= drop;
    bitPos -= drop * 8;
    originBits -= drop * 8L;
  }
}
