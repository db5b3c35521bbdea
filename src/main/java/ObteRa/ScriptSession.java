package ObteRa;

/**
 * The session scripts run in for a connection (owner): its events go to log.
 */
public class ScriptSession {
  public final InternalConnection owner;
  public final ScriptLog log;

  public ScriptSession(InternalConnection owner) {
    this.owner = owner;
    // Each session has its own log, which writes to owner's connection.
    this.log = new ScriptLog(owner);
  }
}
