/*
 * Byte-array source; the array constructors pass buffer, start and count to setSource, and
 * newReader supplies a DefaultByteReader.
 */
package ObteRa;

class ByteSource extends ByteSourceBase {

  ByteSource() {}

  ByteSource(byte[] buf, int pos, int nCount) {
    this();
    setSource(buf, pos, nCount);
  }

  ByteSource(byte[] buf) {
    // Covers the whole array, and a null buf throws NullPointerException.
    this(buf, 0, buf.length);
  }

  @Override
  protected ByteReader newReader() {
    return new DefaultByteReader();
  }
}
