/*
 * Exercises the driver end to end against a local server that records every query it receives. The
 * server is started and one connection opened once for the class. Tests make statements through
 * JdbcObjectFactory and use lastQuery to check the text the driver sent, such as the Customer
 * entity for Customers, ORDERBY and quoted numbers. Settings such as Location or Pagesize are
 * tried on new connections built from the shared connection's URL with the property appended.
 * InvoiceLineItems turns each invoice line into its own row.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metadata and statements on a connection to the QuickBooks Online stand-in. Statements are made the
 * way the connection makes them once the runtime key check has passed.
 */
public class StatementTest {
  private static qbo.QboStandIn server;
  private static Connection conn;

  @BeforeClass
  public static void connect() throws Exception {
    server = StandIn.start();
    conn = StandIn.connect(server);
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  /**
   * Consumes the whole result set, so each ResultSet can be passed here only once.
   */
  private static List<String> column(ResultSet rs, String label) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) values.add(rs.getString(label));
    return values;
  }

  /**
   * Works only after at least one query has reached the server, since an empty list makes the
   * index -1.
   */
  private static String lastQuery() {
    return server.queries().get(server.queries().size() - 1);
  }

  @Test
  public void metadataListsTablesColumnsAndKeys() throws Exception {
    DatabaseMetaData md = conn.getMetaData();
    List<String> tables = column(md.getTables(null, null, "%", new String[] {"TABLE"}), "TABLE_NAME");
    assertTrue(tables.toString(), tables.containsAll(List.of("Customers", "Invoices", "InvoiceLineItems")));
    // Matching ignores case, and _ matches one character. So invoice matches Invoice, _ takes L
    // and % takes Items, while Invoices fails at the s.
    assertEquals(List.of("InvoiceLineItems"), column(md.getTables(null, null, "invoice_ine%", null), "TABLE_NAME"));
    assertTrue(column(md.getColumns(null, null, "Customers", null), "COLUMN_NAME").containsAll(List.of("Id", "DisplayName", "Balance")));
    assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "Customers"), "COLUMN_NAME"));
  }

  @Test
  public void selectFiltersSortsPagesAndCounts() throws Exception {
    Statement st = JdbcObjectFactory.createStatement(conn);
    // With DisplayName descending, OFFSET 1 skips the first row and LIMIT 2 keeps the next two.
    // The alias is then read back as name in lower case.
    ResultSet rs = st.executeQuery("SELECT DisplayName AS Name, Balance FROM Customers WHERE Balance > 100 ORDER BY DisplayName DESC LIMIT 2 OFFSET 1");
    List<String> rows = new ArrayList<String>();
    while (rs.next()) rows.add(rs.getString("name") + " " + rs.getDouble(2));
    assertEquals(List.of("Maple Ridge Bakery 1250.0", "Greenhollow Landscaping 2045.5"), rows);
    // The query sent names the entity Customer, quotes 100 and writes ORDER BY as ORDERBY.
    assertTrue(lastQuery(), lastQuery().contains(" FROM Customer WHERE Balance > '100' ORDERBY DisplayName DESC"));
    rs = st.executeQuery("SELECT COUNT(*) AS n FROM Customers WHERE Active = true");
    assertTrue(rs.next());
    assertEquals(6, rs.getInt("n"));
    assertEquals("n", rs.getMetaData().getColumnLabel(1));
    assertTrue(lastQuery(), lastQuery().startsWith("SELECT COUNT(*) FROM Customer WHERE Active "));
  }

  @Test
  public void preparedStatementSendsItsParameters() throws Exception {
    PreparedStatement ps = JdbcObjectFactory.prepareStatement("SELECT DisplayName FROM Customers WHERE Balance >= ? AND DisplayName LIKE ?", conn);
    ps.setInt(1, 300);
    ps.setString(2, "%Books");
    assertEquals(List.of("Quill & Lantern Books"), column(ps.executeQuery(), "DisplayName"));
    // setInt(1, 300) is sent quoted as '300', just like literal numbers.
    assertTrue(lastQuery(), lastQuery().contains("WHERE Balance >= '300' AND DisplayName LIKE '%Books'"));
  }

  @Test
  public void invoiceLineItemsGiveOneRowPerLine() throws Exception {
    Statement st = JdbcObjectFactory.createStatement(conn);
    assertEquals(7, column(st.executeQuery("SELECT * FROM InvoiceLineItems"), "LineId").size());
    // InvoiceId becomes a filter on the Id of Invoice, and the query asks for Line together with
    // the named line fields.
    ResultSet rs = st.executeQuery("SELECT LineId, Line_Amount FROM InvoiceLineItems WHERE InvoiceId = '132' AND LineId = '2'");
    assertTrue(rs.next());
    assertEquals("477.00", rs.getString("Line_Amount"));
    assertFalse(rs.next());
    assertTrue(lastQuery(), lastQuery().startsWith("SELECT Line, Line.Id, Line.Amount FROM Invoice WHERE Id = '132' "));
  }

  @Test
  public void invoiceLineItemsGiveTheirLinesWhateverColumnsAreNamed() throws Exception {
    Statement st = JdbcObjectFactory.createStatement(conn);
    // Invoices 130, 131 and 132 have 2, 2 and 3 lines, so asking only for InvoiceId still gives 7
    // rows. COUNT(*) counts lines: 7 in all and 3 for invoice 132.
    assertEquals(List.of("130", "130", "131", "131", "132", "132", "132"), column(st.executeQuery("SELECT InvoiceId FROM InvoiceLineItems"), "InvoiceId"));
    ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM InvoiceLineItems");
    assertTrue(rs.next());
    assertEquals(7, rs.getInt(1));
    rs = st.executeQuery("SELECT COUNT(*) FROM InvoiceLineItems WHERE InvoiceId = '132'");
    assertTrue(rs.next());
    assertEquals(3, rs.getInt(1));
    assertFalse(rs.next());
  }

  @Test
  public void callableStatementRunsAProcedureWithItsInputs() throws Exception {
    Path location = Files.createTempDirectory("procedures");
    Files.writeString(location.resolve("Join.rsd"), "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
        + "<rsb:info title='Join'><input name='first' required='true'/><input name='second'/></rsb:info>"
        + "<rsb:script method='GET'><rsb:set attr='joined' value='[first]-[second]'/><rsb:push/></rsb:script></rsb:script>");
    // Location is appended to the shared URL so this connection finds Join.rsd.
    Connection withProcedures = DriverManager.getConnection(((BaseConnection) conn).internalConnection.url + ";Location=" + location);
    CallableStatement call = JdbcObjectFactory.prepareCall("{call Join(?, ?)}", withProcedures);
    call.setString(1, "a");
    call.setString(2, "b");
    assertEquals(List.of("a-b"), column(call.executeQuery(), "joined"));
    // EXEC passes inputs by name in any order, so first is B and second is A.
    assertEquals(List.of("B-A"), column(JdbcObjectFactory.createStatement(withProcedures).executeQuery("EXEC Join @second = 'A', @first = 'B'"), "joined"));
    try {
      JdbcObjectFactory.createStatement(withProcedures).execute("EXEC Join 'a', 'b', 'c'");
      fail();
    } catch (SQLException e) {
      assertEquals("The procedure Join takes 2 inputs.", e.getMessage());
    }
    DatabaseMetaData md = withProcedures.getMetaData();
    assertEquals(List.of("Join"), column(md.getProcedures(null, null, "J%"), "PROCEDURE_NAME"));
    ResultSet inputs = md.getProcedureColumns(null, null, "Join", null);
    List<String> names = new ArrayList<String>();
    while (inputs.next()) names.add(inputs.getString("COLUMN_NAME") + " " + inputs.getInt("NULLABLE"));
    // NULLABLE follows JDBC: 0 is procedureNoNulls for the required input and 1 is
    // procedureNullable for the optional one.
    assertEquals(List.of("first 0", "second 1"), names);
  }

  @Test
  public void mistakesSurfaceAsSQLExceptions() throws Exception {
    Statement st = JdbcObjectFactory.createStatement(conn);
    try {
      st.executeQuery("SELECT * FROM NoSuchTable");
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("NoSuchTable"));
    }
  }

  @Test
  public void invoiceLineItemsKeepTheirRowsWhenPagedAndSortByTheApisField() throws Exception {
    // With Pagesize=2 no line is lost: the LineId filter still finds its invoice, and all 7 lines
    // come back in order.
    Statement paged = JdbcObjectFactory.createStatement(DriverManager.getConnection(((BaseConnection) conn).internalConnection.url + ";Pagesize=2"));
    assertEquals(List.of("132"), column(paged.executeQuery("SELECT * FROM InvoiceLineItems WHERE LineId = '3'"), "InvoiceId"));
    assertEquals(List.of("132", "132", "132", "131", "131", "130", "130"), column(paged.executeQuery("SELECT * FROM InvoiceLineItems ORDER BY InvoiceId DESC"), "InvoiceId"));
    // ORDER BY InvoiceId is sent as the API's own field, Id.
    assertTrue(lastQuery(), lastQuery().contains(" ORDERBY Id DESC "));
  }

  @Test
  public void tableScriptReadsAFeedFile() throws Exception {
    Path location = Files.createTempDirectory("feeds");
    Files.writeString(location.resolve("news.rss"), "<rss><channel><item><title>Tide</title></item><item><title>Gale</title></item></channel></rss>");
    Files.writeString(location.resolve("News.rsd"), "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'><rsb:info title='News'><attr name='title' xs:type='string'/></rsb:info>"
        + "<rsb:script method='GET'><rsb:call op='news.rss'><rsb:push/></rsb:call></rsb:script></rsb:script>");
    Connection feeds = DriverManager.getConnection(((BaseConnection) conn).internalConnection.url + ";Location=" + location);
    assertEquals(List.of("Tide", "Gale"), column(JdbcObjectFactory.createStatement(feeds).executeQuery("SELECT title FROM News"), "title"));
  }
}
