package ObteRa;

import java.util.List;

/**
 * API SKELETON (being written): the "language.service" object.
 */
public class ConnectionService {
  public ConnectionService(QueryResult connection) throws ApiException {
  }

  public QueryResult getItem(String name) {
    throw new UnsupportedOperationException();
  }

  public void setItem(String name, QueryResult item) {
    throw new UnsupportedOperationException();
  }

  public ScriptFile getScript(String name) throws ApiException {
    throw new UnsupportedOperationException();
  }

  public List<ScriptFile> getScripts() {
    throw new UnsupportedOperationException();
  }
}
