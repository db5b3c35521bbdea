/*
 * SHA-1 digest producing 20 bytes. update fills a 64-byte buffer and compresses each full block
 * into the five state words. digestBytes pads once, appends the 64-bit bit length, then serialises
 * the state big-endian. reset restores the initial constants.
 */
package ObteRa;

public class Sha1Digest2 extends MessageDigestBase {

  /**
   * One additive constant per 20-round group.
   */
  private static final int[] roundConstants = new int[] { 0x5a827999,
      0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6 };

  /**
   * Only state[0] to state[4] are read or written.
   */
  private static final int WORKING_WORDS = 20;

  // Internal state variables
  private int[] state = new int[WORKING_WORDS];
  /**
   * Count of bytes buffered toward the next 64-byte block, from 0 to 63 between calls.
   */
  private int bufferOffset = 0;
  private byte[] buffer = new byte[64];
  /**
   * Together, highBitCount and lowBitCount form a 64-bit message length in bits.
   */
  private int highBitCount = 0;
  private int lowBitCount = 0;
  private boolean padded = false;
  /**
   * Once set, update ignores further input.
   */
  private boolean overflowed = false;
  /**
   * Message schedule of 80 words, rebuilt for each block.
   */
  private int[] schedule = new int[80];

  /**
   * Sets the 160-bit size and loads the initial state.
   */
  public Sha1Digest2() {
    hashSizeBits = 160;
    try {
      reset();
    } catch (Exception e) {
      // this should never happen.
    }
  }

  @Override
  public void reset() throws DigestException {

    // Init Vector:
    lowBitCount = 0;
    highBitCount = 0;
    bufferOffset = 0;

    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
    state[4] = 0xc3d2e1f0;

    padded = false;
    overflowed = false;
  }

  @Override
  protected byte[] digestBytes() {
    // Padding happens once; later calls re-serialise the same final state.
    if (!padded) {

      // Pad at current offset:
      padBuffer();

      // Clear the buffer:
      for (int i = 0; i < 64; i++)
        buffer[i] = 0x0;

      // Reset bit base:
      lowBitCount = 0;
      highBitCount = 0;

      padded = true;
    }

    hashValue = new byte[20];
    for (int i = 0; i < 20; i++) {
      // Big-endian output: for i=5, this takes state[1]>>>24, the top byte of the second word.
      hashValue[i] = (byte) (state[i >>> 2] >>> (8 * (3 - (i & 3))));
    }

    return hashValue;
  }

  @Override
  protected void update(byte[] data, int off, int len) {

    if (data == null)
      throw new ArgumentNullException("data");

    // Input is copied one byte at a time, and a block is compressed each time the buffer fills.
    while (len > 0 && !overflowed) {

      --len;
      buffer[bufferOffset++] = data[off++];

      // Update bit count:
      lowBitCount += 8;
      // lowBitCount wraps to 0 after 2^29 bytes, which carries one into highBitCount.
      if (lowBitCount == 0) {
        highBitCount++;

        // Catch overflow:
        if (highBitCount == 0)
          overflowed = true;
      }

      // Try to process the block:
      if (bufferOffset == 64)
        processBlock();
    }

  }

  /**
   * Compresses the 64 buffered bytes into state and empties the buffer.
   */
  private void processBlock() {

    // Load the block as 16 big-endian words:
    for (int i = 0; i < 16; i++) {
      // Each byte is masked after shifting because Java bytes are signed.
      schedule[i] = (buffer[(i * 4)] << 24) & 0xff000000;
      schedule[i] |= (buffer[(i * 4) + 1] << 16) & 0x00ff0000;
      schedule[i] |= (buffer[(i * 4) + 2] << 8) & 0x0000ff00;
      schedule[i] |= buffer[(i * 4) + 3] & 0x000000ff;
    }

    // Extend Inputs to 80 elements:
    for (int i = 16; i < 80; i++) {
      int xor = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14]
          ^ schedule[i - 16];
      // Rotates the XOR of four earlier words left by one bit.
      schedule[i] = (xor << 1) | (xor >>> 31);
    }

    // Init temp vars:
    int a = state[0];
    int b = state[1];
    int c = state[2];
    int d = state[3];
    int e = state[4];
    int temp = 0;

    // Round 1:
    for (int i = 0; i < 20; i++) {
      // Rotating a left by 5 bits and rotating b left by 30 bits is the same in all four rounds;
      // only the mixing function and the constant change.
      temp = (a << 5) | (a >>> 27);
      temp += (b & c) | (~b & d);
      temp += e + schedule[i] + roundConstants[0];

      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = temp;
    }

    // Round 2:
    for (int i = 20; i < 40; i++) {
      temp = (a << 5) | (a >>> 27);
      temp += (b ^ c ^ d);
      temp += e + schedule[i] + roundConstants[1];

      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = temp;
    }

    // Round 3:
    for (int i = 40; i < 60; i++) {
      temp = (a << 5) | (a >>> 27);
      // Majority function: a bit is set when at least two of b, c and d have it.
      temp += (b & c) | (b & d) | (c & d);
      temp += e + schedule[i] + roundConstants[2];

      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = temp;
    }

    // Round 4:
    for (int i = 60; i < 80; i++) {
      temp = (a << 5) | (a >>> 27);
      temp += (b ^ c ^ d);
      temp += e + schedule[i] + roundConstants[3];

      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = temp;
    }

    // Accumulate:
    state[0] = state[0] + a;
    // Adds this block's result to the running state, with int overflow wrapping modulo 2^32.
    state[1] = state[1] + b;
    state[2] = state[2] + c;
    state[3] = state[3] + d;
    state[4] = state[4] + e;

    // Resetting here lets update and padBuffer keep filling from offset 0.
    bufferOffset = 0;
  }

  private void padBuffer() {

    // The length needs bytes 56 to 63. With bufferOffset=56, 0x80 goes at 56, the block is
    // flushed, and bytes 0 to 55 of a new block are zeroed. With bufferOffset=55, 0x80 fits at 55
    // and no extra block is needed.
    if (bufferOffset > 55) {

      buffer[bufferOffset++] = (byte) 0x80;

      while (bufferOffset < 64)
        buffer[bufferOffset++] = 0;

      processBlock();

      while (bufferOffset < 56)
        buffer[bufferOffset++] = 0;
    } else {

      buffer[bufferOffset++] = (byte) 0x80;

      while (bufferOffset < 56)
        buffer[bufferOffset++] = 0;
    }

    // Writes the bit length as a 64-bit big-endian value, high word first.
    buffer[56] = (byte) (highBitCount >>> 24);
    buffer[57] = (byte) (highBitCount >>> 16);
    buffer[58] = (byte) (highBitCount >>> 8);
    buffer[59] = (byte) highBitCount;
    buffer[60] = (byte) (lowBitCount >>> 24);
    buffer[61] = (byte) (lowBitCount >>> 16);
    buffer[62] = (byte) (lowBitCount >>> 8);
    buffer[63] = (byte) lowBitCount;

    processBlock();
  }
}
