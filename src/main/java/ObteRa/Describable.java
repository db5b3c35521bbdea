package ObteRa;

/**
 * Receives each record an operation commits, when it is run through ExecutableRequest.execute.
 */
public interface Describable {
  /**
   * Each call receives one committed record as a row.
   */
  void addResult(QueryResult row) throws ApiException;
}
