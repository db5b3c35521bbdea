package ObteRa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a range of a byte array through transform, one block at a time; a short last block is
 * filled with zeros first. Until initialized, reading fails; while not enabled, bytes pass
 * through unchanged.
 */
abstract class BlockCipherStream extends InputStream {
  protected boolean initialized;
  protected boolean enabled;
  protected byte[] block;
  private final byte[] in;
  private final int inBlock;
  private final int outBlock;
  private int offset;
  private final int end;
  private int available;
  private int next;

  BlockCipherStream(byte[] in, int inBlock, int outBlock, int offset, int length) {
    this.in = in;
    this.inBlock = inBlock;
    this.outBlock = outBlock;
    // The block is sized for the larger of input and output, so transform can write a longer
    // result in place.
    this.block = new byte[Math.max(inBlock, outBlock)];
    this.offset = offset;
    this.end = offset + length;
  }

  protected abstract void transform() throws Exception;

  @Override
  public int read() throws IOException {
    if (!initialized) {
      throw new IOException("The stream is not initialized.");
    }
    if (next == available) {
      if (offset >= end) {
        return -1;
      }
      int n = Math.min(inBlock, end - offset);
      // Clearing first gives the zero fill of a short last block and keeps earlier bytes out of
      // it.
      java.util.Arrays.fill(block, (byte) 0);
      System.arraycopy(in, offset, block, 0, n);
      offset += n;
      // When enabled, a short last block still yields a full outBlock of output. Otherwise only
      // the n input bytes are returned.
      available = enabled ? outBlock : n;
      next = 0;
      if (enabled) {
        try {
          transform();
        } catch (Exception e) {
          // read may only throw IOException, so other failures are wrapped and keep their cause.
          throw new IOException(e.getMessage(), e);
        }
      }
    }
    return block[next++] & 0xFF;
  }
}
