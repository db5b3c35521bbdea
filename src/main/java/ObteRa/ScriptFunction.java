package ObteRa;

/**
 * A function that scripts call with the current item, the running script and its arguments.
 */
public abstract class ScriptFunction {
  /**
   * Returns its result as text; throwing ApiException stops the script.
   */
  public abstract String getEdition(QueryResult item, ExecutionContext context, String[] args, String[] names) throws ApiException;
}
