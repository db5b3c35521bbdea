package ObteRa;

/**
 * Carries a ComponentException out of a facade; the message is the cause's.
 */
public class ComponentRuntimeException extends RuntimeException {
  public ComponentRuntimeException(ComponentException cause) {
    // Keeps the cause, so its code can still be reached through getCause.
    super(cause.getMessage(), cause);
  }
}
