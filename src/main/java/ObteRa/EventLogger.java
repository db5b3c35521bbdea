package ObteRa;

/**
 * Takes the errors and events of a running script.
 */
public interface EventLogger {
  void logException(Exception exception);

  void logError(String message);

  void logEvent(String level, String message);
}
