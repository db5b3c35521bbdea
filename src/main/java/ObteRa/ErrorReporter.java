/*
 * Forwards messages to the target session's log, tagged with the owner's name, or an empty string
 * when that name is null. Both error methods use the level "error".
 */
package ObteRa;

public class ErrorReporter
  implements EventLogger
{
  private ScriptSession target;
  
  public ErrorReporter(ScriptSession target)
  {
    this.target = target;
  }
  
  public void logException(Exception exception)
  {
    logEvent("error", exception.getMessage());
  }
  
  public void logError(String message)
  {
    logEvent("error", message);
  }
  
  public void logEvent(String level, String message)
  {
    this.target.log.write(this.target.owner.name == null ? "" : this.target.owner.name, level, message);
  }
}
