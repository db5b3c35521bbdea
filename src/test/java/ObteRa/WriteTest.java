/*
 * Runs SQL writes against one QboStandIn server that every test shares, and reads each write back
 * through getGeneratedKeys or value. Before the first test, connect starts the server and makes a
 * single Statement; stop shuts the server after the last test. The store keeps whatever each test
 * writes, so later tests see earlier changes. Several expectations rely on objects the server
 * already holds: invoices 130 to 132, customer 2 and item references 11 and 12.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * INSERT, UPDATE and DELETE through JDBC statements, made the way the connection makes them once
 * the runtime key check has passed, against the QuickBooks Online stand-in.
 */
public class WriteTest {
  /**
   * Shared by every test method, so anything a test writes stays visible to the tests that run
   * after it.
   */
  private static qbo.QboStandIn server;
  private static Statement st;

  @BeforeClass
  public static void connect() throws Exception {
    server = StandIn.start();
    Connection conn = StandIn.connect(server);
    st = JdbcObjectFactory.createStatement(conn);
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  /**
   * Returns the first column of the first row, or null when the query finds no row; any further
   * rows are ignored.
   */
  private static String value(String sql) throws SQLException {
    ResultSet rs = st.executeQuery(sql);
    return rs.next() ? rs.getString(1) : null;
  }

  @Test
  public void customerIsInsertedUpdatedAndDeleted() throws Exception {
    // The new row's key comes back through getGeneratedKeys, in a column named Id.
    assertEquals(1, st.executeUpdate("INSERT INTO Customers (DisplayName, CompanyName, BillAddr_City) VALUES ('Harbor Lights Cafe', 'Harbor Lights LLC', 'Olympia')"));
    ResultSet keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    String id = keys.getString("Id");
    assertEquals("Olympia", value("SELECT BillAddr_City FROM Customers WHERE Id = '" + id + "'"));
    assertEquals(1, st.executeUpdate("UPDATE Customers SET DisplayName = 'Harbor Lights Coffee' WHERE Id = '" + id + "'"));
    assertEquals("Harbor Lights Coffee", value("SELECT DisplayName FROM Customers WHERE Id = '" + id + "'"));
    // CompanyName was not in the SET list, so its unchanged value shows that the update left
    // columns it did not name alone.
    assertEquals("Harbor Lights LLC", value("SELECT CompanyName FROM Customers WHERE Id = '" + id + "'"));
    assertEquals(1, st.executeUpdate("DELETE FROM Customers WHERE Id = '" + id + "'"));
    // A deleted customer is no longer matched by SELECT, so value finds no row and returns null.
    assertNull(value("SELECT DisplayName FROM Customers WHERE Id = '" + id + "'"));
  }

  @Test
  public void invoiceIsInsertedWithItsLines() throws Exception {
    st.executeUpdate("INSERT INTO Invoices (CustomerRef, TxnDate, LineAggregate) VALUES ('2', '2024-06-01', "
        + "'<Row><Amount>40</Amount><DetailType>SalesItemLineDetail</DetailType><SalesItemLineDetail><ItemRef>12</ItemRef></SalesItemLineDetail></Row>"
        + "<Row><Amount>2.5</Amount><DetailType>SalesItemLineDetail</DetailType><SalesItemLineDetail><ItemRef>11</ItemRef></SalesItemLineDetail></Row>')");
    ResultSet keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    ResultSet rs = st.executeQuery("SELECT TotalAmt, CustomerRef, LineAggregate FROM Invoices WHERE Id = '" + keys.getString("Id") + "'");
    assertTrue(rs.next());
    // 42.5 is 40 + 2.5, the sum of the two Row Amounts; the server computes TotalAmt from the line
    // amounts rather than taking it from the INSERT.
    assertEquals(42.5, rs.getDouble("TotalAmt"), 0);
    assertEquals("2", rs.getString("CustomerRef"));
    // Splitting a string that begins with "<Row>" gives an empty first piece plus one piece per
    // row, so 3 means exactly two lines were stored.
    assertEquals(3, rs.getString("LineAggregate").split("<Row>").length);
  }

  @Test
  public void lineIsInsertedAndUpdated() throws Exception {
    st.executeUpdate("INSERT INTO InvoiceLineItems (InvoiceId, Line_Description, Line_Amount, Line_DetailType, Line_SalesItemLineDetail_ItemRef) "
        + "VALUES ('131', 'Delivery', 15, 'SalesItemLineDetail', '12')");
    ResultSet keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    // The server numbers a new line one past the invoice's highest existing line Id, so "3" shows
    // the line joined invoice 131 after its two stored lines.
    assertEquals("3", keys.getString("LineId"));
    assertEquals(1, st.executeUpdate("UPDATE InvoiceLineItems SET Line_Amount = 20 WHERE InvoiceId = '131' AND LineId = '1'"));
    assertEquals("20", value("SELECT Line_Amount FROM InvoiceLineItems WHERE InvoiceId = '131' AND LineId = '1'"));
    assertEquals("Delivery", value("SELECT Line_Description FROM InvoiceLineItems WHERE InvoiceId = '131' AND LineId = '3'"));
    // Changing either line makes the server recompute TotalAmt, which it formats with at least two
    // decimals, hence "60.00".
    assertEquals("60.00", value("SELECT TotalAmt FROM Invoices WHERE Id = '131'"));
  }

  @Test
  public void invoiceUpdateKeepsWhatItDoesNotSet() throws Exception {
    assertEquals(1, st.executeUpdate("UPDATE Invoices SET DocNumber = '1003-B' WHERE Id = '132'"));
    ResultSet rs = st.executeQuery("SELECT DocNumber, CustomerRef, TotalAmt FROM Invoices WHERE Id = '132'");
    assertTrue(rs.next());
    // Only DocNumber changes; CustomerRef and TotalAmt still show the values the invoice already
    // held.
    assertEquals("1003-B 5 2045.50", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
  }

  @Test
  public void mistakesGiveTheServersMessage() throws Exception {
    // Each row pairs a statement the server must refuse with the Detail text of its fault; the
    // loop fails if the statement goes through.
    String[][] mistakes = {
        {"INSERT INTO Customers (CompanyName) VALUES ('Nameless Co')", "Required parameter DisplayName is missing in the request"}};
    for (String[] mistake : mistakes) {
      try {
        st.executeUpdate(mistake[0]);
        fail(mistake[0]);
      } catch (SQLException e) {
        // The expected text is the fault's Detail, not its Message, prefixed by the HTTP status.
        assertEquals("status code: 400 - error message: " + mistake[1], e.getMessage());
      }
    }
  }

  @Test
  public void updatedTextIsEscapedOnce() throws Exception {
    // The ampersand and angle brackets must come back exactly as sent; text escaped twice would
    // read back with &amp; in it.
    String text = "Bluefin Marine & Rigging <West>";
    String[][] updates = {{"Customers SET DisplayName", "Id = '2'", "DisplayName FROM Customers WHERE Id = '2'"},
        {"InvoiceLineItems SET Line_Description", "InvoiceId = '130' AND LineId = '2'", "Line_Description FROM InvoiceLineItems WHERE InvoiceId = '130' AND LineId = '2'"}};
    for (String[] u : updates) {
      // The PreparedStatement comes from the same connection as st, and the text is bound as a
      // parameter, not written into the SQL.
      PreparedStatement ps = JdbcObjectFactory.prepareStatement("UPDATE " + u[0] + " = ? WHERE " + u[1], st.getConnection());
      ps.setString(1, text);
      assertEquals(1, ps.executeUpdate());
      assertEquals(text, value("SELECT " + u[2]));
    }
  }
}
