package ObteRa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The values a statement puts in the `_query` item: Table, SelectColumns (the selected column names
 * joined by commas, "*" for all), limit and offset (the LIMIT and OFFSET numbers, "" when absent).
 * An unknown name gives "".
 */
public class QueryFunctions {
  public List<String> getFunctionNames() {
    return new ArrayList<String>(Arrays.asList("Table", "SelectColumns", "limit", "offset"));
  }

  public String resolve(String name, FunctionContext context) throws ApiException {
    SqlStatement statement = context.query.getStatement();
    if (name.equalsIgnoreCase("Table")) return statement.tableName;
    // A negative number means none was given and reads as ""; 0 stays "0".
    if (name.equalsIgnoreCase("limit")) return statement.limit < 0 ? "" : "" + statement.limit;
    if (name.equalsIgnoreCase("offset")) return statement.offset < 0 ? "" : "" + statement.offset;
    // An unknown name gives the empty string rather than an error.
    if (!name.equalsIgnoreCase("SelectColumns")) return "";
    List<String> names = new ArrayList<String>();
    for (SelectColumn column : statement.columns) names.add(column.name);
    // No listed columns, as in SELECT *, reads as "*"; columns a and b give "a,b".
    return names.isEmpty() ? "*" : String.join(",", names);
  }
}
