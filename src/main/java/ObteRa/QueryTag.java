package ObteRa;

/**
 * A statement of the query language, such as LOADMEMORYQUERY: read from its text through a
 * TagReader, written back with toQueryString, copied with newInstance.
 */
public abstract class QueryTag {
  /**
   * Reads the parts every tag has after its own; a tag has none unless a subclass adds them.
   */
  protected void readFrom(TagReader reader) throws ApiException {
  }

  /**
   * The statement's text, with its expressions evaluated against the context.
   */
  public abstract String toQueryString(QueryResult context);

  /**
   * A new tag of the same kind with the same values.
   */
  protected abstract QueryTag newInstance();
}
