/*
 * Holds a memory name, read as the reader's first value before the rest of the tag, and renders
 * LOADMEMORYQUERY plus that name evaluated as a string expression.
 */
package ObteRa;

public class LoadMemoryQuery extends QueryTag {
  public String memoryName;

  public LoadMemoryQuery() {
    
  }
  
  public LoadMemoryQuery(String memoryName) {
    this.memoryName = memoryName;
  }
  
  public LoadMemoryQuery(TagReader reader) throws Exception {
    memoryName = reader.readValue();
    readFrom(reader);
  }

  @Override
  public String toQueryString(QueryResult context) {
    return "LOADMEMORYQUERY " + TagReader.evaluate(new Expression(memoryName, ValueType.Str), context);
  }

  @Override
  protected QueryTag newInstance() {
    return new LoadMemoryQuery(memoryName);
  }
}
