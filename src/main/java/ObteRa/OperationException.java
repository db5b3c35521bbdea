package ObteRa;

/**
 * An operation that cannot be resolved or that failed.
 */
public class OperationException extends ApiException {
  public OperationException(String message) {
    // Every OperationException carries code "500", whatever its message.
    super("500", message);
  }
}
