package ObteRa;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes into a range of a byte array through the writer its subclass makes.
 */
abstract class ByteSinkBase extends OutputStream {
  private byte[] target;
  private int start;
  private int pos;
  private int end;
  private ByteWriter writer;

  ByteSinkBase() {}

  void setTarget(byte[] buf, int pos, int nCount) {
    this.target = buf;
    this.start = pos;
    this.pos = pos;
    this.end = pos + nCount;
  }

  protected abstract ByteWriter newWriter();

  @Override
  public void write(int b) throws IOException {
    write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    // A write that does not fit whole is refused, so no part of it reaches the target.
    if (length > end - pos) {
      throw new IOException("The target buffer is full.");
    }
    // The writer is made on the first write and kept for every later one.
    if (writer == null) {
      writer = newWriter();
    }
    pos = writer.put(data, offset, length, target, pos);
  }

  /** The bytes written so far. */
  public byte[] toByteArray() {
    // Only the bytes from the range start up to the current position, never the whole target.
    return ByteUtils.copyOfRange(target, start, pos - start);
  }
}
