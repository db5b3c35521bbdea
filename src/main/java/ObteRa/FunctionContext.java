package ObteRa;

import java.util.List;
import java.util.Properties;

/**
 * What the query functions read: the statement, the columns of its table (the rows of
 * ScriptFile.getColumns), the parameter values and connection properties such as countrycode.
 */
public class FunctionContext {
  public ParsedQuery query;
  public List<QueryResult> columnInfo;
  public List<TypedValue> parameters;
  /**
   * This starts empty, so a property not set reads as absent.
   */
  public Properties properties = new Properties();

  public FunctionContext(ParsedQuery query, List<QueryResult> columnInfo, List<TypedValue> parameters) {
    this.query = query;
    this.columnInfo = columnInfo;
    this.parameters = parameters;
  }

  /**
   * The statement's table as a node with "tablename"; a statement names one table, so the flag
   * changes nothing.
   */
  public QueryResult getTable(boolean required) {
    QueryResult table = new QueryResult();
    // Only tablename is set on the node.
    table.setValue("tablename", query.getStatement().tableName);
    return table;
  }
}
