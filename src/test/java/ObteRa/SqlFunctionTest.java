/*
 * Evaluates SQL functions in statements with no FROM clause, checks LOADMEMORYQUERY text in both
 * directions and reads connection metadata. The connect method registers the driver and opens a
 * fresh connection to a loopback address on each call. The function tests expect results from it
 * without any table. ColumnSelectFunction is also driven directly, with a hand-built statement and
 * an ExecutionContext that collects the result rows.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * SELECT without a table, the LOADMEMORYQUERY statement and the connection metadata.
 */
public class SqlFunctionTest {

  private static Connection connect() throws Exception {
    Class.forName(cdata.jdbc.quickbooksonline.QuickBooksOnlineDriver.class.getName());
    return DriverManager.getConnection("jdbc:quickbooksonline:CompanyId=1;BaseURL=http://127.0.0.1:9");
  }

  @Test
  public void selectWithoutTableThroughColumnSelectFunction() throws Exception {
    // STUFF('abcdef', 2, 3, 'XY') removes the three characters bcd from position 2 and inserts XY,
    // giving aXYef. CENTER('ab', 4) pads one space on each side.
    PreparedStatement ps = JdbcObjectFactory.prepareStatement("SELECT STUFF('abcdef', 2, ?, 'XY') AS s, CENTER('ab', 4)", connect());
    ps.setInt(1, 3);
    ResultSet rs = ps.executeQuery();
    assertEquals("s", rs.getMetaData().getColumnLabel(1));
    // An unaliased function column is labelled with its function name.
    assertEquals("CENTER", rs.getMetaData().getColumnLabel(2));
    assertTrue(rs.next());
    assertEquals("aXYef", rs.getString("s"));
    assertEquals(" ab ", rs.getString(2));
    assertFalse(rs.next());
    SqlStatement s = new SqlStatement();
    FunctionColumn center = new FunctionColumn("CENTER", null);
    center.args.addAll(List.of(new Operand("ab", false), new Operand("4", false)));
    s.columns.addAll(List.of(new SelectColumn("Name", null), center));
    ExecutionContext context = new ExecutionContext(null, new QueryResult(), "GET", new ArrayList<QueryResult>());
    // The result lands in context.results, and the plain Name column does not stop the function
    // column from being computed.
    new ColumnSelectFunction().execute(context, new ParsedQuery(s), new Object[0]);
    assertEquals(" ab ", context.results.get(0).getValue("CENTER"));
  }

  @Test
  public void sameFunctionTwiceWithoutAlias() throws Exception {
    // CENTER('a', 3, '*') gives *a* and CENTER('b', 5, '-') gives --b--. Both columns carry the
    // same label, so they are read by index.
    ResultSet rs = JdbcObjectFactory.createStatement(connect()).executeQuery("SELECT CENTER('a', 3, '*'), CENTER('b', 5, '-')");
    assertTrue(rs.next());
    assertEquals("*a* --b--", rs.getString(1) + " " + rs.getString(2));
  }

  @Test
  public void selectWithoutTableErrors() throws Exception {
    String[][] cases = {{"SELECT NOSUCH(1)", "The function NOSUCH is not known."},
        {"SELECT STUFF('a', 'x', 1, 'b')", "You must specify an integer for the start position."},
        {"SELECT CENTER('ab', 6, '')", "The function CENTER failed: java.lang.StringIndexOutOfBoundsException: String index out of range: 0"},
        {"SELECT Name", "Syntax error: expected FROM but found the end of the statement."}};
    for (String[] c : cases) {
      try {
        JdbcObjectFactory.createStatement(connect()).executeQuery(c[0]);
        fail(c[0]);
      } catch (SQLException e) {
        assertEquals(c[1], e.getMessage());
      }
    }
  }

  @Test
  public void loadMemoryQueryToAndFromText() throws Exception {
    QueryResult context = new QueryResult();
    context.setValue("cache", "Orders2");
    // [cache] is filled in from the context value Orders2 when the text is made.
    String text = new LoadMemoryQuery("[cache]").toQueryString(context);
    assertEquals("LOADMEMORYQUERY Orders2", text);
    TagReader reader = new TagReader(text);
    // readValue takes the keyword first, so the LoadMemoryQuery constructor reads only the name
    // after it. Blank text fails with code rsb:query.
    assertEquals("LOADMEMORYQUERY", reader.readValue());
    LoadMemoryQuery read = new LoadMemoryQuery(reader);
    assertEquals("Orders2", read.memoryName);
    assertEquals("LOADMEMORYQUERY Orders2", read.toQueryString(new QueryResult()));
    try {
      new LoadMemoryQuery(new TagReader("  "));
      fail();
    } catch (ApiException e) {
      assertEquals("rsb:query", e.getCode());
    }
  }

  @Test
  public void loadMemoryQueryCopyKeepsItsName() {
    assertEquals("m1", ((LoadMemoryQuery) new LoadMemoryQuery("m1").newInstance()).memoryName);
  }

  @Test
  public void connectionMetadata() throws Exception {
    ResultSet rs = connect().getMetaData().getClientInfoProperties();
    List<String> rows = new ArrayList<String>();
    while (rs.next()) rows.add(rs.getString("Category") + "/" + rs.getString("NAME"));
    assertEquals(45, rows.size());
    // The first client-info property has an empty category, hence the leading slash.
    assertEquals("/Country Code", rows.get(0));
    assertTrue(rows.indexOf("Caching/Auto Cache") < rows.indexOf("Caching/Cache Connection"));
    assertTrue(rows.indexOf("Authentication/Use Sandbox") < rows.indexOf("Caching/Auto Cache"));
    assertEquals("ASSIGNEDID,COUNT,FOREIGNKEYS,LIKE,LIMIT,OAUTH,ORDERBY,TRANSACTIONS", connect().getMetaData().getSQLKeywords());
    // OrderBy matches ORDERBY in the keyword list despite its case, while select is not in that
    // list.
    assertTrue(ConnectionMetadata.isReservedWord("OrderBy"));
    assertFalse(ConnectionMetadata.isReservedWord("select"));
  }
}
