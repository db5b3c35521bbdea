package ObteRa;

/**
 * A message digest that cannot be set up or run.
 */
public class DigestException extends CryptoException {
  public DigestException(String message) {
    // Checked through CryptoException, so callers must catch or declare it.
    super(message);
  }
}
