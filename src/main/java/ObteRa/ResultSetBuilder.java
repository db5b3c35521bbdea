package ObteRa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds fixed result sets.
 */
public class ResultSetBuilder {
  /**
   * values holds the rows one after the other, one value per column each. options: none are defined
   * yet. The column types are taken from their java.sql.Types codes (VARCHAR, INTEGER, BIT, ...).
   */
  public static MemoryResultSet build(String[] values, ColumnDefinition[] columns, Object options) throws ApiException {
    // Seven values over three columns fail; six make two rows.
    if (values.length % columns.length != 0) throw new ApiException("resultset", values.length + " values do not fill rows of " + columns.length + " columns.");
    List<String> names = new ArrayList<String>(), types = new ArrayList<String>();
    for (ColumnDefinition c : columns) {
      names.add(c.name);
      // INTEGER gives "int", BIT or BOOLEAN "boolean", every other type "string".
      types.add(c.sqlType == Types.INTEGER ? "int" : c.sqlType == Types.BIT || c.sqlType == Types.BOOLEAN ? "boolean" : "string");
    }
    List<QueryResult> rows = new ArrayList<QueryResult>();
    // Row k takes values k*n to k*n+n-1, n being the column count.
    for (int i = 0; i < values.length; i += columns.length) {
      QueryResult row = new QueryResult();
      for (int j = 0; j < columns.length; j++) row.setValue(columns[j].name, values[i + j]);
      rows.add(row);
    }
    return new MemoryResultSet(names, types, rows);
  }
}
