package ObteRa;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement: SELECT, INSERT, UPDATE, DELETE or EXEC (kind), the table or procedure it names
 * and its parts. limit and offset are -1 when the statement has none.
 */
public class SqlStatement {
  public String kind;
  public String tableName;
  /** The selected, inserted or set columns. */
  public List<SelectColumn> columns = new ArrayList<SelectColumn>();
  /** The inserted or set values, or the arguments of a procedure. */
  public List<Operand> values = new ArrayList<Operand>();
  /** The names of the procedure arguments, "" for one given by position. */
  public List<String> argNames = new ArrayList<String>();
  /**
   * null when the statement has no WHERE.
   */
  public Condition where;
  public List<OrderByColumn> orderBy = new ArrayList<OrderByColumn>();
  /**
   * -1 means absent, so LIMIT 0 stays distinct from no LIMIT.
   */
  public int limit = -1;
  public int offset = -1;
}
