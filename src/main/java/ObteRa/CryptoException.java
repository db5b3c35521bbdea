package ObteRa;

/**
 * A cryptographic operation that cannot be set up or run.
 */
public class CryptoException extends Exception {
  public CryptoException(String message) {
    // Checked, so callers must catch or declare it.
    super(message);
  }
}
