/*
 * Creates report schemas and reads deleted rows and entitlements, all through JDBC against a local
 * server started once for the class. A fresh temporary folder serves as the Location property.
 * EXEC CreateReportSchema writes an .rsd file there, which later SELECTs read as a table. One
 * connection and one Statement are shared by every test. Failures arrive as SQLException with
 * fixed messages.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report schemas and the tables they make, deleted rows and entitlements, through JDBC statements
 * made the way the connection makes them once the runtime key check has passed.
 */
public class ReportDeletedTest {
  private static qbo.QboStandIn server;
  private static Path location;
  private static Connection conn;
  private static Statement st;

  @BeforeClass
  public static void connect() throws Exception {
    server = StandIn.start();
    location = Files.createTempDirectory("reports");
    // Location is appended to the connection's own URL so the schema tests can write into the
    // temporary folder.
    conn = DriverManager.getConnection(((BaseConnection) StandIn.connect(server)).internalConnection.url + ";Location=" + location);
    st = JdbcObjectFactory.createStatement(conn);
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  /**
   * Reads every row and joins the named columns with single spaces. A SQL NULL shows as the word
   * null, since StringBuilder appends a null String that way.
   */
  private static List<String> rows(String sql, String... columns) throws SQLException {
    List<String> rows = new ArrayList<String>();
    ResultSet rs = st.executeQuery(sql);
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (String c : columns) row.append(row.length() == 0 ? "" : " ").append(rs.getString(c));
      rows.add(row.toString());
    }
    return rows;
  }

  @Test
  public void reportSchemaBecomesATable() throws Exception {
    // The single result row gives the status, the full path of the new file and its column count,
    // which is 2 here for Customer and Total.
    assertEquals(List.of("success " + location.resolve("SalesByCustomer.rsd") + " 2"), rows("EXEC CreateReportSchema @ReportName = 'SalesByCustomer', "
        + "@ReportType = 'CustomerSales', @StartDate = '2024-02-01', @EndDate = '2024-02-29'", "result", "schemafile", "columns"));
    assertEquals(List.of("Maple Ridge Bakery 1250.00", "Quill & Lantern Books 310.75", "TOTAL 1560.75"),
        rows("SELECT * FROM SalesByCustomer", "Customer", "Total"));
    // A copy of the schema with the quoted key reporttype renamed to reportname must give the same
    // rows as the original.
    Files.writeString(location.resolve("Named.rsd"), Files.readString(location.resolve("SalesByCustomer.rsd")).replace("\"reporttype\"", "\"reportname\""));
    assertEquals(rows("SELECT * FROM SalesByCustomer", "Customer", "Total"), rows("SELECT * FROM Named", "Customer", "Total"));
  }

  @Test
  public void reportSchemaKeepsDistinctColumnsAndEscapedText() throws Exception {
    // The two items, Service Call and Service-Call, both reduce to the column name Service_Call,
    // so the second becomes Service_Call2. The total is 40.00 + 2.50 = 42.50.
    st.executeUpdate("INSERT INTO Invoices (CustomerRef, TxnDate, LineAggregate) VALUES ('2', '2024-05-10', "
        + "'<Row><Amount>40</Amount><DetailType>SalesItemLineDetail</DetailType><SalesItemLineDetail><ItemRef name=\"Service Call\">12</ItemRef></SalesItemLineDetail></Row>"
        + "<Row><Amount>2.5</Amount><DetailType>SalesItemLineDetail</DetailType><SalesItemLineDetail><ItemRef name=\"Service-Call\">19</ItemRef></SalesItemLineDetail></Row>')");
    // The description holds < and &, and the schema file is read back by the SELECT below.
    st.execute("EXEC CreateReportSchema @ReportName = 'ItemSalesByCustomer', @ReportType = 'CustomerSales', @ReportDescription = 'Sales <by item> & customer', "
        + "@StartDate = '2024-05-01', @EndDate = '2024-05-31', @SummarizeColumnsBy = 'ProductsAndServices'");
    assertEquals(List.of("Bluefin Marine Supply 40.00 2.50 42.50", "TOTAL 40.00 2.50 42.50"),
        rows("SELECT * FROM ItemSalesByCustomer WHERE StartDate = '2024-05-01' AND EndDate = '2024-05-31'", "Customer", "Service_Call", "Service_Call2", "Total"));
  }

  @Test
  public void deletedRowsListWhatTheDriverDeleted() throws Exception {
    st.executeUpdate("INSERT INTO Customers (DisplayName) VALUES ('Short-Lived Shop')");
    // The new key comes from getGeneratedKeys, so the delete and the DeletedRows check both use
    // the Id the server assigned.
    ResultSet keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    String id = keys.getString("Id");
    st.executeUpdate("DELETE FROM Customers WHERE Id = '" + id + "'");
    assertEquals(List.of(id + " Customer"), rows("SELECT Id, Type FROM DeletedRows WHERE Table = 'Customers'", "Id", "Type"));
    assertEquals(List.of(), rows("SELECT Id FROM DeletedRows WHERE Table = 'Invoices'", "Id"));
    // StartModifiedDate bounds the search. Row 4 of DateDrivenTerms comes from the server's
    // company data, not from this test.
    assertEquals(List.of("4 DateDrivenTerms"), rows("SELECT Id, Type FROM DeletedRows WHERE Table = 'DateDrivenTerms' AND StartModifiedDate = '2024-01-01'", "Id", "Type"));
    // Customer 1 survives, so the delete hit only the matched Id. The next insert gets a fresh Id
    // rather than reusing the deleted one.
    assertEquals(List.of("Maple Ridge Bakery"), rows("SELECT DisplayName FROM Customers WHERE Id = '1'", "DisplayName"));
    st.executeUpdate("INSERT INTO Customers (DisplayName) VALUES ('Next Shop')");
    keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    assertNotEquals(id, keys.getString("Id"));
  }

  @Test
  public void entitlementsListThePlansFeatures() throws Exception {
    assertEquals(List.of("Class Tracking On", "Multi-Currency Off", "Inventory Tracking On"), rows("SELECT * FROM Entitlements", "Name", "Term"));
  }

  @Test
  public void mistakesTheCodeChecks() throws Exception {
    // Each mistake uses a different connection so it reaches its own check: plain has no Location,
    // conn has one, and sandbox adds UseSandbox=true.
    Connection plain = StandIn.connect(server), sandbox = DriverManager.getConnection(((BaseConnection) plain).internalConnection.url + ";UseSandbox=true");
    Object[][] mistakes = {
        {plain, "EXEC CreateReportSchema @ReportType = 'CustomerSales'", "Please set the Location connection string property. The Location is the folder where schema files are created and it must be specified to define new schemas."},
        {conn, "SELECT * FROM DeletedRows WHERE Table = 'Widgets'", "The table may not get deleted items."},
        {sandbox, "SELECT * FROM Entitlements", "Entitlements are only available to production accounts."}};
    for (Object[] mistake : mistakes) {
      try {
        JdbcObjectFactory.createStatement((Connection) mistake[0]).execute((String) mistake[1]);
        fail((String) mistake[1]);
      } catch (SQLException e) {
        assertEquals(mistake[2], e.getMessage());
      }
    }
  }

  @Test
  public void reportTakesItsCustomerFilterAndTheDocumentedDateForms() throws Exception {
    st.execute("EXEC CreateReportSchema @ReportName = 'Quill', @ReportType = 'CustomerSales', @Customer = '3'");
    assertEquals(List.of("Quill & Lantern Books 310.75", "TOTAL 310.75"), rows("SELECT * FROM Quill", "Customer", "Total"));
    // The MM/dd/yy and MM-dd-yyyy forms are both accepted for the same day, and the filtered
    // report still holds the Quill total.
    assertEquals(List.of("Quill & Lantern Books 310.75", "TOTAL 310.75"), rows("SELECT * FROM Quill WHERE StartDate = '02/19/24' AND EndDate = '02-19-2024'", "Customer", "Total"));
    assertEquals(List.of(), rows("SELECT Id FROM DeletedRows WHERE Table = 'Customers' AND StartModifiedDate = '01/15/2024' AND EndModifiedDate = '01-15-24'", "Id"));
    try {
      st.execute("SELECT * FROM Quill WHERE AccountingMethod = 'Cash'");
      fail();
    } catch (SQLException e) {
      // The server's HTTP 400 reply reaches the SQLException text as its status code and error
      // message.
      assertEquals("status code: 400 - error message: The report argument accounting_method is not one this stand-in computes", e.getMessage());
    }
  }
}
