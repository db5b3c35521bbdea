/*
 * Byte-array sink; the array constructors pass buffer, start and count to setTarget, and newWriter
 * supplies a DefaultByteWriter.
 */
package ObteRa;

class ByteSink extends ByteSinkBase {

  ByteSink() {}

  ByteSink(byte[] buf, int pos, int nCount) {
    this();
    setTarget(buf, pos, nCount);
  }

  ByteSink(byte[] buf) {
    this(buf, 0, buf.length);
  }

  /**
   * A new zero-filled array of capacity bytes becomes the whole target.
   */
  ByteSink(int capacity) {
    this(new byte[capacity]);
  }

  @Override
  protected ByteWriter newWriter() {
    return new DefaultByteWriter();
  }
}
