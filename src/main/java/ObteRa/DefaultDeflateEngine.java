/*
 * Wraps a raw-mode Deflater and adds a flushing flag: after startFlush, deflate uses SYNC_FLUSH
 * until a call fills less than its output range, which marks the flush done.
 */
package ObteRa;

import java.util.zip.Deflater;

/**
 * Raw deflate (no zlib header, as in ZIP entries) over java.util.zip.Deflater.
 */
class DefaultDeflateEngine implements DeflateEngine {
  private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
  private boolean flushing;

  public void setLevel(int level) {
    deflater.setLevel(level);
  }

  public void setInput(byte[] data, int offset, int length) {
    deflater.setInput(data, offset, length);
  }

  public boolean needsInput() {
    return deflater.needsInput();
  }

  public int deflate(byte[] out, int offset, int length) {
    // SYNC_FLUSH is used only while a flush is pending; otherwise the Deflater may hold input
    // back.
    int mode = flushing ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH;
    int produced = deflater.deflate(out, offset, length, mode);
    if (produced == 0 && !deflater.needsInput()) {
      // the first call after a level change only applies the new level
      produced = deflater.deflate(out, offset, length, mode);
    }
    // A call that fills less than the range has written out all flushed data, so isFlushed turns
    // true.
    if (produced < length) {
      flushing = false;
    }
    return produced;
  }

  public void startFlush() {
    flushing = true;
  }

  public boolean isFlushed() {
    return !flushing;
  }

  public void startFinish() {
    deflater.finish();
  }

  public boolean isFinished() {
    return deflater.finished();
  }

  public int drainPending(byte[] out, int offset, int length) {
    return 0;
  }
}
