package ObteRa;

/**
 * The script the current thread is running, while ScriptFile.run runs it.
 */
public class RequestContext {
  /**
   * One per thread, so scripts on separate threads don't see each other's context.
   */
  private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();
  private final ScriptFile script;
  private final ExecutionContext context;

  RequestContext(ScriptFile script, ExecutionContext context) {
    this.script = script;
    this.context = context;
  }

  /**
   * Null when no script is running.
   */
  public static RequestContext current() {
    return CURRENT.get();
  }

  /**
   * Makes this the current context; the one it replaces is returned, to be put back with restore.
   */
  RequestContext enter() {
    // Returning the previous one lets a nested run put the outer one back.
    RequestContext previous = CURRENT.get();
    CURRENT.set(this);
    return previous;
  }

  static void restore(RequestContext previous) {
    // Restoring null makes current() return null again.
    CURRENT.set(previous);
  }

  public ScriptFile getScript() {
    return script;
  }

  public ExecutionContext getContext() {
    return context;
  }
}
