package ObteRa;

/**
 * Compressed input could not be read back.
 */
public class DecompressionException extends CompressionException {
  public DecompressionException(int code, String message) {
    // Can also be caught as a CompressionException; the code and message pass unchanged.
    super(code, message);
  }
}
