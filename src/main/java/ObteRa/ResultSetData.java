package ObteRa;

import java.util.Vector;

/**
 * A result as a query handler writes it: the columns (ColumnInfo) and the rows, each a Vector of
 * values in column order.
 */
public class ResultSetData {
  public final Vector columns;
  public final Vector rows;

  public ResultSetData(Vector columns, Vector rows) {
    // The vectors are kept as given, not copied, so later changes show here.
    this.columns = columns;
    this.rows = rows;
  }
}
