package ObteRa;

import java.io.IOException;

/**
 * The compressor a DeflaterStream drives: input is set, then deflate is called until the engine needs more.
 */
interface DeflateEngine {
  /**
   * The range must stay unchanged until needsInput returns true.
   */
  void setInput(byte[] data, int offset, int length);

  boolean needsInput();

  /** Fills the range with compressed bytes and returns how many were written. */
  int deflate(byte[] out, int offset, int length) throws IOException;

  /** The following deflate calls push out everything given so far. */
  void startFlush();

  /**
   * True once a flush started with startFlush has been fully written.
   */
  boolean isFlushed();

  /** The following deflate calls end the stream. */
  void startFinish();

  /**
   * True once all output, including the end of the stream, has been written.
   */
  boolean isFinished();

  /** Writes bytes still held back after the stream has finished; returns their count. */
  int drainPending(byte[] out, int offset, int length) throws IOException;
}
