/*
 * Exercises the JDBC driver's entry points: URL prefix matching, connect merging Properties with
 * the semicolon-separated connection string, getPropertyInfo, discovery through ServiceLoader and
 * the runtime-key gate on statement creation. Property names are matched without regard to case or
 * spaces, so "Company Id", "companyid" and "CompanyId" name one setting, and a value in the URL
 * wins over the same name in Properties.
 */
package ObteRa;

import static org.junit.Assert.*;

import cdata.jdbc.quickbooksonline.QuickBooksOnlineDriver;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import org.junit.Test;

/**
 * The driver, the connection it opens, the runtime key check and the connection string.
 */
public class DriverTest {
  private final QuickBooksOnlineDriver driver = new QuickBooksOnlineDriver();

  @Test
  public void acceptsItsThreePrefixesInAnyCase() throws Exception {
    assertTrue(driver.acceptsURL("jdbc:rssbus:quickbooksonline:CompanyId=1"));
    assertTrue(driver.acceptsURL("JDBC:CData:QuickBooksOnline:"));
    assertTrue(driver.acceptsURL("jdbc:QuickBooksOnline:CompanyId=1"));
    // Only the colon form is accepted; the same prefix followed by "//host" is refused.
    assertFalse(driver.acceptsURL("jdbc:quickbooksonline://host"));
    assertFalse(driver.acceptsURL("jdbc:mysql://localhost/db"));
    assertFalse(driver.acceptsURL(null));
    // For a URL it does not accept, connect returns null instead of throwing, as the JDBC Driver
    // contract asks so DriverManager can try other drivers.
    assertNull(driver.connect("jdbc:mysql://localhost/db", new Properties()));
  }

  @Test
  public void connectMergesPropertiesAndUrlAndOpens() throws Exception {
    // Makes sure the driver class is initialised before DriverManager is asked for a connection.
    Class.forName(QuickBooksOnlineDriver.class.getName());
    Properties info = new Properties();
    info.setProperty("Company Id", "1");
    info.setProperty("TIMEOUT", "30");
    // The URL's CompanyId overrides "Company Id" from info, and the spaces and single quotes
    // around the BaseURL value are stripped, as the assertions below show.
    Connection conn = DriverManager.getConnection("jdbc:quickbooksonline:CompanyId=9130350; BaseURL = 'http://127.0.0.1:1' ", info);
    InternalConnection xconn = ((BaseConnection) conn).internalConnection;
    assertEquals("9130350", xconn.getProperty("companyid"));
    assertEquals("30", xconn.getProperty("Timeout"));
    // PAGESIZE is set nowhere, so 500 comes from the driver's default.
    assertEquals("500", xconn.getProperty("PAGESIZE"));
    assertEquals("http://127.0.0.1:1", xconn.getProperty("BaseURL"));
    assertNotNull(xconn.getService());
    assertEquals("Acme JDBC Driver for QuickBooks Online 2015 15.0.5816",
        conn.getMetaData().getDatabaseProductName() + " " + conn.getMetaData().getDatabaseProductVersion());
    try {
      // A part with no '=' fails the whole connect with a DriverException that names that part.
      driver.connect("jdbc:quickbooksonline:CompanyId", info);
      fail();
    } catch (DriverException e) {
      assertEquals("The connection string part 'CompanyId' has no '='.", e.getMessage());
    }
  }

  @Test
  public void propertyInfoListsEveryPropertyOnceWithItsValue() throws Exception {
    Properties info = new Properties();
    info.setProperty("timeout", "30");
    Map<String, String> listed = new HashMap<String, String>();
    DriverPropertyInfo[] infos = driver.getPropertyInfo("jdbc:quickbooksonline:CompanyId=5;BaseURL=http://h", info);
    // put returns the previous value, so a non-null return means a name was listed twice; the name
    // is used as the assertion message.
    for (DriverPropertyInfo p : infos) assertNull(p.name, listed.put(p.name, p.value));
    // Forty-six entries although only three values were given; countrycode shows that unset
    // properties are listed with their defaults.
    assertEquals(46, infos.length);
    assertEquals("5", listed.get("companyid"));
    assertEquals("http://h", listed.get("baseurl"));
    assertEquals("30", listed.get("timeout"));
    assertEquals("US", listed.get("countrycode"));
  }

  @Test
  public void serviceFileAndPropertiesByNormalisedNames() throws Exception {
    assertTrue(ServiceLoader.load(Driver.class).stream().anyMatch(p -> p.type() == QuickBooksOnlineDriver.class));
    Properties info = new Properties();
    info.setProperty("Base URL", "http://127.0.0.1:2");
    info.setProperty("Timeout", "9");
    // An empty connection string, so every value here comes from info.
    Connection conn = DriverManager.getConnection("jdbc:quickbooksonline:", info);
    assertEquals("http://127.0.0.1:2", ((BaseConnection) conn).internalConnection.getProperty("BaseURL"));
    Map<String, String> listed = new HashMap<String, String>();
    // The URL's CompanyId is combined with the values from info, and the listed names come back in
    // lower case.
    for (DriverPropertyInfo p : driver.getPropertyInfo("JDBC:QuickBooksOnline:CompanyId=42", info)) listed.put(p.name, p.value);
    assertEquals("42 9 http://127.0.0.1:2", listed.get("companyid") + " " + listed.get("timeout") + " " + listed.get("baseurl"));
  }

  @Test
  public void statementsAreRefusedWithoutARuntimeKey() throws Exception {
    Properties info = new Properties();
    // Even with an RTK property supplied, all three ways of creating a statement below throw the
    // same message.
    info.setProperty("RTK", "ANY-KEY-AT-ALL");
    Connection conn = driver.connect("jdbc:quickbooksonline:CompanyId=1", info);
    String[] refused = new String[3];
    try { conn.createStatement(); } catch (SQLException e) { refused[0] = e.getMessage(); }
    try { conn.prepareStatement("SELECT * FROM Customers"); } catch (SQLException e) { refused[1] = e.getMessage(); }
    try { conn.prepareCall("EXEC Anything"); } catch (SQLException e) { refused[2] = e.getMessage(); }
    for (String message : refused) assertEquals("The runtime key (RTK) is not valid. Statements cannot be created without a valid runtime key.", message);
    // The connection records that a key check applies, and the driver-wide key stays empty despite
    // the RTK property.
    assertTrue(((BaseConnection) conn).internalConnection.keyCheckRequired);
    assertEquals("", QuickBooksOnlineDriver.getRTK());
    try {
      // This overload throws SQLFeatureNotSupportedException about the result-set type rather than
      // the key message, so an unsupported type and concurrency are rejected first.
      conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      fail();
    } catch (SQLFeatureNotSupportedException e) {
      assertEquals("Only forward-only, read-only result sets are supported.", e.getMessage());
    }
  }
}
