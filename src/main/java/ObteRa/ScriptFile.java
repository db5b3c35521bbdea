package ObteRa;

import java.util.List;

/**
 * API SKELETON (being written): a table or procedure script.
 */
public class ScriptFile {
  public String getName() {
    throw new UnsupportedOperationException();
  }

  public String getDescription() {
    throw new UnsupportedOperationException();
  }

  public boolean isProcedure() {
    throw new UnsupportedOperationException();
  }

  public List<QueryResult> getColumns() {
    throw new UnsupportedOperationException();
  }

  public List<QueryResult> getInputs() {
    throw new UnsupportedOperationException();
  }
}
