package ObteRa;

/**
 * Connection properties that do not fit together.
 */
public class ConnectionConfigException extends ApiException {
  public ConnectionConfigException(String message) {
    // Always reported with code "500", whatever the mismatch is.
    super("500", message);
  }
}
