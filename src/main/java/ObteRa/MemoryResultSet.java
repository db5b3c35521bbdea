package ObteRa;

import java.util.List;

/**
 * A result set over rows held in memory; the rows may be reordered before reading begins.
 */
public class MemoryResultSet extends JdbcResultSet {
  public final List<QueryResult> rows;

  public MemoryResultSet(List<String> columns, List<String> types, List<QueryResult> rows) {
    super(null, columns, types, rows);
    // This is the caller's list itself, not a copy, so reordering it reorders these rows.
    this.rows = rows;
  }
}
