package ObteRa;

/**
 * API SKELETON (being written): the request context that runs scripts, commands and operations.
 */
public class ExecutableRequest {
  public ExecutableRequest(ConnectionService service, QueryResult inputs) {
  }

  public QueryResult[] executeScript(ScriptFile script, String method) throws ApiException {
    throw new UnsupportedOperationException();
  }
}
