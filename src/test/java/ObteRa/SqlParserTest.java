/*
 * Parses INSERT, UPDATE, DELETE and EXEC text with SqlParser and flattens each result to one line
 * for comparison. The read method writes the kind, the table and name=value pairs, marking
 * parameters with ?. It then writes the WHERE tree through condition, which wraps every AND or OR
 * in parentheses.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.sql.SQLException;
import org.junit.Test;

/**
 * The statements that reach the scripts as inputs: INSERT, UPDATE, DELETE and procedure calls.
 */
public class SqlParserTest {
  private static String read(String sql) throws SQLException {
    SqlStatement s = SqlParser.parse(sql).getStatement();
    StringBuilder text = new StringBuilder(s.kind + " " + s.tableName);
    for (int i = 0; i < s.values.size(); i++) {
      // EXEC values pair with argNames and all other values pair with columns, matched by index.
      String name = s.kind.equals("EXEC") ? s.argNames.get(i) : s.columns.get(i).name;
      text.append(" ").append(name).append("=").append(s.values.get(i).value).append(s.values.get(i).isParameter() ? "?" : "");
    }
    if (s.where != null) text.append(" WHERE ").append(condition(s.where));
    return text.toString();
  }

  private static String condition(Condition c) {
    if (c instanceof LogicalCondition) {
      LogicalCondition l = (LogicalCondition) c;
      return "(" + condition(l.left) + " " + l.operator + " " + condition(l.right) + ")";
    }
    Comparison m = (Comparison) c;
    return m.column.name + " " + m.operator + " " + m.operand.value;
  }

  @Test
  public void readsWritesAndCalls() throws Exception {
    // Brackets and double quotes around names are dropped, It''s becomes It's, and the ? becomes
    // parameter @1.
    assertEquals("INSERT Customers DisplayName=It's Balance=-1.5 Active=@1?",
        read("INSERT INTO [Customers] (DisplayName, \"Balance\", Active) VALUES ('It''s', -1.5, ?)"));
    // AND binds tighter than OR, and the operators print as And and Or. IS NOT NULL shows an empty
    // operand, '7' loses its quotes, and the trailing ; is accepted.
    assertEquals("UPDATE Customers DisplayName=@1? Active=false WHERE ((Id = 7 And Notes IS NOT ) Or Balance < @2)",
        read("update Customers set DisplayName = ?, Active = FALSE where Id = '7' and Notes is not null or Balance < ?;"));
    assertEquals("DELETE Customers WHERE Id = 3", read("DELETE FROM Customers WHERE Id = 3"));
  }

  @Test
  public void refusesWhatItCannotRead() {
    String[][] cases = {
        {"SELECT * FROM", "Syntax error: expected a name but found the end of the statement."},
        {"SELECT * FROM t WHERE a ~ 1", "Syntax error: expected a comparison operator but found '~'."},
        {"SELECT * FROM t WHERE a = 'open", "Syntax error: the ' at position 26 is not closed."},
        {"SELECT * FROM t LIMIT 1 x", "Syntax error: expected the end of the statement but found 'x'."},
        {"INSERT INTO t (a, b) VALUES (1)", "The INSERT names 2 columns but gives 1 values."}};
    for (String[] c : cases) {
      try {
        SqlParser.parse(c[0]);
        fail(c[0]);
      } catch (SQLException e) {
        assertEquals(c[1], e.getMessage());
      }
    }
  }
}
