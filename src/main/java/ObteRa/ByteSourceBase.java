package ObteRa;

import java.io.InputStream;

/**
 * An input stream over a range of a byte array, read through the reader its subclass makes.
 */
abstract class ByteSourceBase extends InputStream {
  private byte[] source;
  private int pos;
  private int end;
  private ByteReader reader;

  ByteSourceBase() {}

  void setSource(byte[] buf, int pos, int nCount) {
    this.source = buf;
    this.pos = pos;
    this.end = pos + nCount;
  }

  protected abstract ByteReader newReader();

  @Override
  public int read() {
    byte[] one = new byte[1];
    // -1 at the end; otherwise the byte as 0 to 255, so 0xFF is never taken for -1.
    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
  }

  @Override
  public int read(byte[] dest, int offset, int length) {
    if (pos >= end) {
      // At the end a zero-length read returns 0, not -1, as InputStream requires.
      return length == 0 ? 0 : -1;
    }
    // Reads are cut to what is left, so a short count does not mean the end.
    int n = Math.min(length, end - pos);
    if (reader == null) {
      reader = newReader();
    }
    reader.take(source, pos, dest, offset, n);
    pos += n;
    return n;
  }
}
