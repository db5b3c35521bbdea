package ObteRa;

import java.util.List;
import java.util.Vector;

/**
 * Answers a kind of SQL statement within a running request; the rows it writes become the request's
 * result rows, and columns describes them.
 */
public class QueryHandler {
  protected Vector<ColumnInfo> columns = new Vector<ColumnInfo>();

  /**
   * Empty here, so a statement of no handled kind adds no rows.
   */
  public void execute(ExecutionContext context, ParsedQuery query, Object[] args) throws QueryException {
  }

  /**
   * Adds each row (values by column) to the context's results; a null value is left out. Columns
   * of one name each add a value under it, in column order.
   * resultIndex and more tell which result of the statement this is and whether others follow.
   */
  protected void writeResult(ExecutionContext context, ResultSetData result, short resultIndex, boolean more) {
    // columns then describes the latest result written, replacing any earlier one.
    columns = result.columns;
    for (Object values : result.rows) {
      QueryResult row = new QueryResult();
      for (int i = 0; i < columns.size(); i++) {
        // Each row needs at least as many values as there are columns, or get throws.
        Object value = ((List<?>) values).get(i);
        // The "#" suffix appends, so two columns named Id give the row two Id values.
        if (value != null) row.setValue(columns.get(i).name + "#", value.toString());
      }
      context.results.add(row);
    }
  }
}
