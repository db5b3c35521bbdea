package ObteRa;

/**
 * A handler that ResponseBuilder lets read the values of an answer.
 */
public interface Uploadable {
  /**
   * Reads the answer's values from the record being built (dataSource.getMetadataNode()).
   */
  void readResponse(DataSource dataSource) throws ApiException;
}
