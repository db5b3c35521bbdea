package ObteRa;

import java.io.IOException;

/**
 * A compression or decompression stream failed; thrown where the stream methods declare IOException.
 */
public class CompressionException extends IOException {
  private final int code;

  public CompressionException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
