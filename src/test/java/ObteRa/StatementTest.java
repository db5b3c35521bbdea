package ObteRa;

import static org.junit.Assert.*;

import cdata.jdbc.quickbooksonline.QuickBooksOnlineDriver;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Metadata and statements on a connection to the QuickBooks Online stand-in. Statements are made the
 * way the connection makes them once the runtime key check has passed.
 */
public class StatementTest {
  private static qbo.QboStandIn server;
  private static Connection conn;

  @BeforeClass
  public static void connect() throws Exception {
    Assume.assumeTrue("needs the engine of issue 3", engineReady());
    server = qbo.QboStandIn.start(0, Paths.get("stubs/company.xml"));
    Element company = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/company.xml")).getDocumentElement();
    Class.forName(QuickBooksOnlineDriver.class.getName());
    conn = DriverManager.getConnection("jdbc:quickbooksonline:BaseURL=" + server.baseUrl() + ";CompanyId=" + company.getAttribute("realmId")
        + ";OAuthClientId=" + company.getAttribute("consumerKey") + ";OAuthClientSecret=" + company.getAttribute("consumerSecret")
        + ";OAuthAccessToken=" + company.getAttribute("accessToken") + ";OAuthAccessTokenSecret=" + company.getAttribute("accessTokenSecret"));
  }

  /** The skeleton of the engine API throws UnsupportedOperationException until the engine is merged. */
  private static boolean engineReady() {
    try {
      new ConnectionService(new QueryResult()).getScripts();
      return true;
    } catch (UnsupportedOperationException e) {
      return false;
    } catch (Exception e) {
      return true;
    }
  }

  @AfterClass
  public static void stop() {
    if (server != null) server.stop();
  }

  private static List<String> column(ResultSet rs, String label) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) values.add(rs.getString(label));
    return values;
  }

  private static String lastQuery() {
    return server.queries().get(server.queries().size() - 1);
  }

  @Test
  public void metadataListsTablesColumnsAndKeys() throws Exception {
    DatabaseMetaData md = conn.getMetaData();
    List<String> tables = column(md.getTables(null, null, "%", new String[] {"TABLE"}), "TABLE_NAME");
    assertTrue(tables.toString(), tables.containsAll(List.of("Customers", "Invoices", "InvoiceLineItems")));
    assertEquals(List.of("InvoiceLineItems"), column(md.getTables(null, null, "invoice_ine%", null), "TABLE_NAME"));
    assertTrue(column(md.getColumns(null, null, "Customers", null), "COLUMN_NAME").containsAll(List.of("Id", "DisplayName", "Balance")));
    assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "Customers"), "COLUMN_NAME"));
  }

  @Test
  public void selectFiltersSortsPagesAndCounts() throws Exception {
    Statement st = JdbcObjectFactory.createStatement(conn);
    ResultSet rs = st.executeQuery("SELECT DisplayName AS Name, Balance FROM Customers WHERE Balance > 100 ORDER BY DisplayName DESC LIMIT 2 OFFSET 1");
    List<String> rows = new ArrayList<String>();
    while (rs.next()) rows.add(rs.getString("name") + " " + rs.getDouble(2));
    assertEquals(List.of("Maple Ridge Bakery 1250.0", "Greenhollow Landscaping 2045.5"), rows);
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
    assertTrue(lastQuery(), lastQuery().contains("WHERE Balance >= '300' AND DisplayName LIKE '%Books'"));
  }

  @Test
  public void invoiceLineItemsGiveOneRowPerLine() throws Exception {
    ResultSet rs = JdbcObjectFactory.createStatement(conn).executeQuery("SELECT * FROM InvoiceLineItems");
    int rows = 0;
    while (rs.next()) rows++;
    assertEquals(7, rows);
  }

  @Test
  public void callableStatementRunsAProcedureWithItsInputs() throws Exception {
    Path location = Files.createTempDirectory("procedures");
    Files.writeString(location.resolve("Join.rsd"), "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
        + "<rsb:info title='Join'><input name='first' required='true'/><input name='second'/></rsb:info>"
        + "<rsb:script method='GET'><rsb:set attr='joined' value='[first]-[second]'/><rsb:push/></rsb:script></rsb:script>");
    Connection withProcedures = DriverManager.getConnection(((BaseConnection) conn).internalConnection.url + ";Location=" + location);
    CallableStatement call = JdbcObjectFactory.prepareCall("{call Join(?, ?)}", withProcedures);
    call.setString(1, "a");
    call.setString(2, "b");
    assertEquals(List.of("a-b"), column(call.executeQuery(), "joined"));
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
    String[][] clauses = {{"other:whereclause", "SELECT * FROM Customers WHERE %s = 'x'", "WHERE"}, {"other:orderby", "SELECT * FROM Customers ORDER BY %s", "ORDER BY"}};
    for (String[] clause : clauses) {
      String name = null;
      for (QueryResult c : ((BaseConnection) conn).internalConnection.getService().getScript("Customers").getColumns()) {
        if (!StringUtils.toBoolean(c.getValue(clause[0]), false) && !StringUtils.toBoolean(c.getValue("iskey"), false)
            && !c.getValue("columnname").endsWith("Aggregate") && !c.getValue("columnname").endsWith("Ref_Name")) name = c.getValue("columnname");
      }
      assertNotNull("Customers has a column that cannot be used in " + clause[2], name);
      try {
        st.executeQuery(String.format(clause[1], name));
        fail(name);
      } catch (SQLException e) {
        assertEquals("The column " + name + " cannot be used in the " + clause[2] + " clause.", e.getMessage());
      }
    }
  }
}
