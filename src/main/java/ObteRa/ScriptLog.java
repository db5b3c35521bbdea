package ObteRa;

/**
 * Writes a session's events to its connection's log file: errors at verbosity 1, other levels at 2.
 */
public class ScriptLog {
  private final InternalConnection connection;

  public ScriptLog(InternalConnection connection) {
    this.connection = connection;
  }

  public void write(String source, String level, String message) {
    // The level is matched ignoring case; every level except error, unknown ones included, goes at
    // verbosity 2.
    connection.log(source + " [" + level + "] " + message, level.equalsIgnoreCase("error") ? 1 : 2);
  }
}
