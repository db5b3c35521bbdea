package ObteRa;

/**
 * A request that cannot be processed as given.
 */
public class ProcessingException extends ApiException {
  public ProcessingException(String message) {
    // Always reported with code "500", whatever the message says.
    super("500", message);
  }
}
