package ObteRa;

import java.math.BigInteger;

/**
 * Writes DER elements (single-byte tags). The bytes sit in buffer from offset on, with room kept
 * in front so that wrap can put a header before what is written without moving it.
 */
class EncodedWriter {
  protected byte[] buffer = new byte[64];
  /**
   * Eight bytes are kept free in front. The largest header, 6 bytes with a four-byte length, fits
   * without growing.
   */
  protected int offset = 8;
  protected int length = 0;

  /** Appends one element: the tag, the DER length of content, then content. */
  public void writeElement(byte[] content, int tag) {
    write(header(tag, content.length));
    write(content);
  }

  /** Appends a minimal two's-complement INTEGER. */
  public void writeInteger(int value, int tag) {
    // toByteArray gives the minimal form. For example, 128 becomes 00 80 so that it stays
    // positive.
    writeElement(BigInteger.valueOf(value).toByteArray(), tag);
  }

  /** Makes everything written so far the content of one new element with this tag. */
  public void wrap(int tag) {
    byte[] head = header(tag, length);
    // grow leaves head plus 8 bytes in front, so the new header always fits afterwards.
    if (offset < head.length) {
      grow(head.length, 0);
    }
    offset -= head.length;
    System.arraycopy(head, 0, buffer, offset, head.length);
    length += head.length;
  }

  /** Appends bytes as they are (already encoded elements). */
  public void write(byte[] data) {
    write(data, 0, data.length);
  }

  protected void write(byte[] data, int start, int count) {
    // Growing doubles the content plus the new bytes and keeps 16 bytes of headroom.
    if (buffer.length - offset - length < count) {
      grow(8, count);
    }
    System.arraycopy(data, start, buffer, offset + length, count);
    length += count;
  }

  public byte[] toByteArray() {
    byte[] copy = new byte[length];
    System.arraycopy(buffer, offset, copy, 0, length);
    return copy;
  }

  private void grow(int head, int tail) {
    // For example, length 100, tail 20 and head 8 give a 256-byte array with the content at 16.
    byte[] bigger = new byte[head + 8 + (length + tail) * 2];
    System.arraycopy(buffer, offset, bigger, head + 8, length);
    buffer = bigger;
    offset = head + 8;
  }

  static byte[] header(int tag, int contentLength) {
    // Below 128 the short form is used: a 5-byte content gives {tag, 0x05}.
    if (contentLength < 0x80) {
      return new byte[] {(byte) tag, (byte) contentLength};
    }
    int n = 1;
    // n is the number of length bytes, at most 4. A length of 300 needs n=2 and gives {tag, 0x82,
    // 0x01, 0x2C}.
    while (n < 4 && (contentLength >>> (8 * n)) != 0) {
      n++;
    }
    byte[] head = new byte[n + 2];
    head[0] = (byte) tag;
    head[1] = (byte) (0x80 | n);
    for (int i = 0; i < n; i++) {
      // The length is big-endian: the lowest byte goes last.
      head[n + 1 - i] = (byte) (contentLength >>> (8 * i));
    }
    return head;
  }
}
