package ObteRa;

/**
 * Carries a ComponentException out of a facade; the code and message are the cause's.
 */
public class ComponentRuntimeException extends RuntimeException {
  public ComponentRuntimeException(ComponentException cause) {
    super(cause.getMessage(), cause);
  }

  public int getCode() {
    return ((ComponentException) getCause()).getCode();
  }
}
