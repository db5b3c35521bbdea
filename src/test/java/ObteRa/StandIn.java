package ObteRa;

import cdata.jdbc.quickbooksonline.QuickBooksOnlineDriver;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Starts the QuickBooks Online stand-in of stubs/ for a test class and gives the connection
 * settings of its company.
 */
class StandIn {
  /**
   * These are name/value pairs in order. properties and connect both read them two at a time.
   */
  static final String[] SETTINGS = {"CompanyId", "9130350", "OAuthClientId", "standin-consumer-key",
      "OAuthClientSecret", "standin-consumer-secret", "OAuthAccessToken", "standin-access-token",
      "OAuthAccessTokenSecret", "standin-access-token-secret"};

  static qbo.QboStandIn start() throws Exception {
    // The actual address comes from baseUrl(). The company file path is relative to the working
    // directory.
    return qbo.QboStandIn.start(0, Paths.get("stubs/company.xml"));
  }

  /**
   * The connection properties as the driver passes them on, with more name/value pairs after them.
   */
  static QueryResult properties(qbo.QboStandIn server, String... more) {
    QueryResult props = new QueryResult();
    props.setValue("BaseURL", server.baseUrl());
    for (int i = 0; i < SETTINGS.length; i += 2) props.setValue(SETTINGS[i], SETTINGS[i + 1]);
    // The pairs in more are set after SETTINGS, so a repeated name is set again last.
    for (int i = 0; i < more.length; i += 2) props.setValue(more[i], more[i + 1]);
    return props;
  }

  static Connection connect(qbo.QboStandIn server) throws Exception {
    StringBuilder url = new StringBuilder("jdbc:quickbooksonline:BaseURL=" + server.baseUrl());
    for (int i = 0; i < SETTINGS.length; i += 2) url.append(';').append(SETTINGS[i]).append('=').append(SETTINGS[i + 1]);
    // Loading the driver class registers it before DriverManager is asked.
    Class.forName(QuickBooksOnlineDriver.class.getName());
    return DriverManager.getConnection(url.toString());
  }
}
