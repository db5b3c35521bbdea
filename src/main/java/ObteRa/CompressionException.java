package ObteRa;

/**
 * A compression or decompression stream failed.
 */
public class CompressionException extends ComponentException {
  /**
   * The code and message pass unchanged to ComponentException, which is unchecked.
   */
  public CompressionException(int code, String message) {
    super(code, message);
  }
}
