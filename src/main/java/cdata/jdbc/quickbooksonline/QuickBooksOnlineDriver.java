/*
 * Registers a JDBC driver for QuickBooks Online URLs and turns a URL plus a Properties object into
 * an open connection. acceptsURL decides by prefix whether a URL belongs to this driver. connect
 * strips the prefix, normalises the Properties keys, copies a fixed list of named settings with
 * defaults onto a new InternalConnection, lets key/value pairs parsed from the rest of the URL
 * override them, then opens the connection and wraps it through JdbcObjectFactory. getPropertyInfo
 * strips and parses the URL the same way, fills settings the URL lacks from Properties or
 * defaults, and returns them sorted. normalise makes Properties keys spaceless and lowercase so
 * both methods can look them up with lowercase names.
 */
package cdata.jdbc.quickbooksonline;

import ObteRa.InternalConnection;
import ObteRa.DriverException;
import ObteRa.ConnectionStringParser;
import ObteRa.KeyValidator;
import ObteRa.JdbcObjectFactory;
import ObteRa.Localization;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The QuickBooksOnlineDriver is the JDBC entry point for all other functionality. It registers itself with the DriverManager when the
 * class is loaded and creates connections for URLs with one of its prefixes.
 */
public class QuickBooksOnlineDriver implements Driver {
  static {
    // The static initializer runs once, when the class is loaded, so the language is set before
    // the first instance is registered or any connection is built.
    Localization.setLanguage("en");
    try {
      // Registering a fresh instance on class load is what lets DriverManager find this driver
      // after a plain Class.forName. Any failure is swallowed, so loading the class never fails
      // because of registration.
      DriverManager.registerDriver(new QuickBooksOnlineDriver());
    } catch (Exception e) {
      // NOOP
    }
  }

  /**
   * Returns the result of KeyValidator.checkMachineKey for this driver class. Both a thrown
   * exception and a null result collapse to the empty string, so callers never receive null.
   */
  public static String getRTK() {
    String ret = null;
    try {
      // The throwaway instance exists only to obtain its Class object; because it is created with
      // an exact type, getClass() yields QuickBooksOnlineDriver itself.
      ret = KeyValidator.checkMachineKey(1, (new QuickBooksOnlineDriver()).getClass(), new int[1]);
    } catch (Exception e) {
      // Just going to eat this one -- something went wrong
    }
    if (ret == null) return "";
    return ret;
  }

  /**
   * All three prefixes are lowercase, which matters because acceptsURL, connect and
   * getPropertyInfo compare them against the lowercased URL. None of them is a prefix of another,
   * so the order of the branches that test them does not change which one matches.
   */
  private static final String RSSBUS_PREFIX = "jdbc:rssbus:quickbooksonline";
  private static final String CDATA_PREFIX = "jdbc:cdata:quickbooksonline";

  private static final String BASE_PREFIX = "jdbc:quickbooksonline";

  public boolean acceptsURL(String url) throws SQLException {
    // Lowercasing makes the prefix match case-insensitive; a null URL is guarded both here and in
    // isAccepted.
    String lowerUrl = (url != null) ? url.toLowerCase() : null;
    /*
     * Accepts URLs beginning with any of the three prefixes (case-insensitive). A URL with the bare prefix is rejected when the prefix is
     * directly followed by ":\" or "://".
     */
    boolean isAccepted = ((url != null) && (lowerUrl.startsWith(RSSBUS_PREFIX) || lowerUrl.startsWith(CDATA_PREFIX) || ((lowerUrl.startsWith(BASE_PREFIX)) && (!lowerUrl.startsWith(BASE_PREFIX + ":\\")) && (!lowerUrl.startsWith(BASE_PREFIX + "://")))));
    return isAccepted;
  }

  /**
   * Passes an empty Properties object, so every setting takes its default unless the URL itself
   * supplies it.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }

  /**
   * Returns a connection to QuickBooks Online.
   * 
   * @param url
   *          The connection URL; everything after the prefix is parsed as the connection string.
   * @param info
   *          Connection properties; keys are matched without spaces and case-insensitively.
   * @return A connection, or null if the url is not accepted by this driver.
   * @throws SQLException
   *           If the connection cannot be created.
   */
  public Connection connect(String url, Properties info) throws SQLException {
    // acceptsURL returns false for a null URL, so url is known to be non-null from here on.
    if (acceptsURL(url) == false) {
      // Returning null lets the DriverManager try the other registered drivers.
      return null;
    }

    // dsnstring stays empty when the URL is exactly one of the prefixes, because the length tests
    // below then fail.
    String dsnstring = "";

    // The prefix is tested on the lowercased URL, but the substring is taken from the original, so
    // values keep their case. The +1 skips the one separator after the prefix:
    // "jdbc:quickbooksonline:CompanyId=123;" yields "CompanyId=123;".
    if ((url.toLowerCase().startsWith(RSSBUS_PREFIX)) && (url.length() > RSSBUS_PREFIX.length()))
      dsnstring = url.substring(RSSBUS_PREFIX.length() + 1);
    else if ((url.toLowerCase().startsWith(BASE_PREFIX)) && (url.length() > BASE_PREFIX.length()))
      dsnstring = url.substring(BASE_PREFIX.length() + 1);
    else if ((url.toLowerCase().startsWith(CDATA_PREFIX)) && (url.length() > CDATA_PREFIX.length()))
      dsnstring = url.substring(CDATA_PREFIX.length() + 1);

    InternalConnection xconn = null;
    try {
      // A failure to build the InternalConnection is rethrown as a DriverException that carries
      // only the original message.
      xconn = new InternalConnection("JDBC Driver");
    } catch (Exception e) {
      throw new DriverException(e.getMessage());
    }
    // After normalising, a caller key written as "Company Id" or "COMPANYID" is found by the
    // lowercase lookups below.
    Properties infoCopy = normalise(info);

    Connection conn = null;
    try {
      // Each setting below is written under its canonical mixed-case name. Properties.getProperty
      // returns the given default when the key is absent, and also when the stored value is not a
      // String, so a non-String value put directly into the Properties falls back to the default.
      xconn.url = url;
      xconn.setProperty("AutoCache", infoCopy.getProperty("autocache", "false").toString());
      xconn.setProperty("BaseURL", infoCopy.getProperty("baseurl", ""));
      xconn.setProperty("CacheConnection", infoCopy.getProperty("cacheconnection", ""));
      xconn.setProperty("CacheDriver", infoCopy.getProperty("cachedriver", ""));
      xconn.setProperty("CacheLocation", infoCopy.getProperty("cachelocation", ""));
      xconn.setProperty("CacheMetadata", infoCopy.getProperty("cachemetadata", "false").toString());
      xconn.setProperty("CompanyId", infoCopy.getProperty("companyid", ""));
      xconn.setProperty("CountryCode", infoCopy.getProperty("countrycode", "US"));
      xconn.setProperty("FirewallPassword", infoCopy.getProperty("firewallpassword", ""));
      xconn.setProperty("FirewallPort", infoCopy.getProperty("firewallport", ""));
      xconn.setProperty("FirewallServer", infoCopy.getProperty("firewallserver", ""));
      xconn.setProperty("FirewallType", infoCopy.getProperty("firewalltype", "NONE"));
      xconn.setProperty("FirewallUser", infoCopy.getProperty("firewalluser", ""));
      xconn.setProperty("HideLineTotals", infoCopy.getProperty("hidelinetotals", "False").toString());
      xconn.setProperty("InitiateOAuth", infoCopy.getProperty("initiateoauth", "OFF"));
      xconn.setProperty("Location", infoCopy.getProperty("location", ""));
      xconn.setProperty("Logfile", infoCopy.getProperty("logfile", ""));
      xconn.setProperty("MaxLogFileSize", infoCopy.getProperty("maxlogfilesize", ""));
      xconn.setProperty("OAuthAccessToken", infoCopy.getProperty("oauthaccesstoken", ""));
      xconn.setProperty("OAuthAccessTokenSecret", infoCopy.getProperty("oauthaccesstokensecret", ""));
      xconn.setProperty("OAuthCallbackURL", infoCopy.getProperty("oauthcallbackurl", ""));
      xconn.setProperty("OAuthClientId", infoCopy.getProperty("oauthclientid", ""));
      xconn.setProperty("OAuthClientSecret", infoCopy.getProperty("oauthclientsecret", ""));
      xconn.setProperty("OAuthRefreshToken", infoCopy.getProperty("oauthrefreshtoken", ""));
      // The default path keeps its %APPDATA% placeholder as literal text; nothing in this method
      // expands it.
      xconn.setProperty("OAuthSettingsLocation", infoCopy.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\QuickBooksOnline Data Provider\\OAuthSettings.txt"));
      xconn.setProperty("Offline", infoCopy.getProperty("offline", "false").toString());
      xconn.setProperty("Other", infoCopy.getProperty("other", ""));
      // Numeric settings such as Pagesize (500) and Timeout (60) are stored as strings, like every
      // other setting.
      xconn.setProperty("Pagesize", infoCopy.getProperty("pagesize", "500"));
      xconn.setProperty("ProxyAuthScheme", infoCopy.getProperty("proxyauthscheme", ""));
      xconn.setProperty("ProxyAutoDetect", infoCopy.getProperty("proxyautodetect", "True").toString());
      xconn.setProperty("ProxyPassword", infoCopy.getProperty("proxypassword", ""));
      xconn.setProperty("ProxyPort", infoCopy.getProperty("proxyport", ""));
      xconn.setProperty("ProxyServer", infoCopy.getProperty("proxyserver", ""));
      xconn.setProperty("ProxySSLType", infoCopy.getProperty("proxyssltype", ""));
      xconn.setProperty("ProxyUser", infoCopy.getProperty("proxyuser", ""));
      xconn.setProperty("PseudoColumns", infoCopy.getProperty("pseudocolumns", ""));
      xconn.setProperty("QueryCache", infoCopy.getProperty("querycache", ""));
      xconn.setProperty("Readonly", infoCopy.getProperty("readonly", "false").toString());
      // QuickBooksOnlineConnection reads an "rtk" property back from the InternalConnection before
      // it hands out any statement, so the value given here feeds that check.
      xconn.setProperty("RTK", infoCopy.getProperty("rtk", ""));
      xconn.setProperty("SSLAcceptServerCert", infoCopy.getProperty("sslacceptservercert", ""));
      xconn.setProperty("SSLCert", infoCopy.getProperty("sslcert", ""));
      xconn.setProperty("SupportEnhancedSQL", infoCopy.getProperty("supportenhancedsql", "false").toString());
      xconn.setProperty("Tables", infoCopy.getProperty("tables", ""));
      xconn.setProperty("Timeout", infoCopy.getProperty("timeout", "60"));
      xconn.setProperty("UseSandbox", infoCopy.getProperty("usesandbox", "false").toString());
      xconn.setProperty("Verbosity", infoCopy.getProperty("verbosity", "1"));

      Hashtable<String, String> connectionProperties = null;
      // Turns the URL remainder into name/value pairs. Any exception from the parser is caught by
      // the handler at the end of this try block and rethrown as a DriverException.
      connectionProperties = ConnectionStringParser.parse(dsnstring);

      Enumeration<String> eConnectionProperties = connectionProperties.keys();

      // Values from the URL override the ones set from the properties above.
      while (eConnectionProperties.hasMoreElements()) {
        String connectionPropertyName = eConnectionProperties.nextElement();
        // Values are trimmed and names lose their spaces but keep their case, so "Company Id= 123
        // " is written as CompanyId with value "123". Because this loop runs after the fixed list,
        // a URL value replaces the one taken from Properties or defaults.
        String connectionPropertyValue = connectionProperties.get(connectionPropertyName).trim();
        xconn.setProperty(connectionPropertyName.replace(" ", ""), connectionPropertyValue);
      }

      // open runs only after every setting from Properties, defaults and the URL is in place, so
      // it sees the final merged values.
      xconn.open();

      conn = JdbcObjectFactory.createConnection(xconn);
    } catch (Exception e) {
      // Every exception from property setup, parsing, opening or wrapping leaves this method as a
      // DriverException carrying only the message text.
      throw new DriverException(e.getMessage());
    }

    // A connection is returned only after open and createConnection both succeed; any failure has
    // already thrown.
    return (conn);
  }

  /**
   * Builds a new Properties object rather than changing the caller's. Each key has its spaces
   * removed and is lowercased, so "Company Id" becomes "companyid". Values are carried across as
   * they are, and a key that is not a String fails the cast.
   */
  private static Properties normalise(Properties info) {
    Properties infoCopy = new Properties();
    for (Iterator iter = info.keySet().iterator(); iter.hasNext();)
    {
      String key = (String) iter.next();
      String infoKey = key.replace(" ", "").toLowerCase();
      Object value = info.get(key);
      infoCopy.put(infoKey, value);
    }
    return infoCopy;
  }

  /**
   * Reports 0 for both the major and the minor version to DriverManager callers;
   * QuickBooksOnlineDatabaseMetaData supplies its own version numbers separately.
   */
  public int getMajorVersion() {
    return (0);
  }

  public int getMinorVersion() {
    return (0);
  }

  /**
   * Returns one DriverPropertyInfo for each setting in the fixed list, plus any extra names that
   * the URL supplies. URL values win over Properties values, which win over defaults, matching the
   * precedence used in connect.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    // A null info is replaced with an empty Properties object so that normalise and the
    // getProperty calls below can run.
    if (info == null) {
      info = new Properties();
    }
    info = normalise(info);
    String dsnstring = "";

    // Strips the prefix in the same way as connect, so the same URL produces the same dsnstring
    // here.
    if ((url.toLowerCase().startsWith(RSSBUS_PREFIX)) && (url.length() > RSSBUS_PREFIX.length()))
      dsnstring = url.substring(RSSBUS_PREFIX.length() + 1);
    else if ((url.toLowerCase().startsWith(BASE_PREFIX)) && (url.length() > BASE_PREFIX.length()))
      dsnstring = url.substring(BASE_PREFIX.length() + 1);
    else if ((url.toLowerCase().startsWith(CDATA_PREFIX)) && (url.length() > CDATA_PREFIX.length()))
      dsnstring = url.substring(CDATA_PREFIX.length() + 1);

    Hashtable<String, String> connectionProperties = new Hashtable<String, String>();
    // As in acceptsURL, the prefix is matched case-insensitively.
    if ((url != null) && ((url.toLowerCase().startsWith(BASE_PREFIX)) || (url.toLowerCase().startsWith(RSSBUS_PREFIX)) || (url.toLowerCase().startsWith(CDATA_PREFIX)))) {
      try {
        connectionProperties = ConnectionStringParser.parse(dsnstring);
      } catch (Exception e) {
        throw new DriverException(e.getMessage());
      }
    }

    // Re-keys the parsed pairs with names that are spaceless and lowercase, so the containsKey
    // checks below match however the URL spelled a name. For example, "Company Id=5" becomes
    // "companyid", which then blocks the value from info.
    Hashtable<String, String> moreProperties = new Hashtable<String, String>();

    Enumeration<String> eConnectionProperties = connectionProperties.keys();
    while (eConnectionProperties.hasMoreElements()) {
      String connectionPropertyName = eConnectionProperties.nextElement();
      String connectionPropertyValue = connectionProperties.get(connectionPropertyName).trim();
      moreProperties.put(connectionPropertyName.replace(" ", "").toLowerCase(), connectionPropertyValue);
    }

    connectionProperties = moreProperties;

    String connectionPropertyName = "";
    String connectionPropertyValue = "";

    // Properties not given in the URL are filled in from info or their defaults.
    connectionPropertyName = "AutoCache";
    connectionPropertyValue = info.getProperty("autocache", "false").toString();
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "BaseURL";
    connectionPropertyValue = info.getProperty("baseurl", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "CacheConnection";
    connectionPropertyValue = info.getProperty("cacheconnection", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "CacheDriver";
    connectionPropertyValue = info.getProperty("cachedriver", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "CacheLocation";
    connectionPropertyValue = info.getProperty("cachelocation", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "CacheMetadata";
    connectionPropertyValue = info.getProperty("cachemetadata", "false").toString();
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "CompanyId";
    connectionPropertyValue = info.getProperty("companyid", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "CountryCode";
    connectionPropertyValue = info.getProperty("countrycode", "US");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "FirewallPassword";
    connectionPropertyValue = info.getProperty("firewallpassword", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "FirewallPort";
    connectionPropertyValue = info.getProperty("firewallport", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "FirewallServer";
    connectionPropertyValue = info.getProperty("firewallserver", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "FirewallType";
    connectionPropertyValue = info.getProperty("firewalltype", "NONE");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "FirewallUser";
    connectionPropertyValue = info.getProperty("firewalluser", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "HideLineTotals";
    connectionPropertyValue = info.getProperty("hidelinetotals", "False").toString();
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "InitiateOAuth";
    connectionPropertyValue = info.getProperty("initiateoauth", "OFF");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Location";
    connectionPropertyValue = info.getProperty("location", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Logfile";
    connectionPropertyValue = info.getProperty("logfile", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "MaxLogFileSize";
    connectionPropertyValue = info.getProperty("maxlogfilesize", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "OAuthAccessToken";
    connectionPropertyValue = info.getProperty("oauthaccesstoken", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "OAuthAccessTokenSecret";
    connectionPropertyValue = info.getProperty("oauthaccesstokensecret", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "OAuthCallbackURL";
    connectionPropertyValue = info.getProperty("oauthcallbackurl", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "OAuthClientId";
    connectionPropertyValue = info.getProperty("oauthclientid", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "OAuthClientSecret";
    connectionPropertyValue = info.getProperty("oauthclientsecret", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "OAuthRefreshToken";
    connectionPropertyValue = info.getProperty("oauthrefreshtoken", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "OAuthSettingsLocation";
    connectionPropertyValue = info.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\QuickBooksOnline Data Provider\\OAuthSettings.txt");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Offline";
    connectionPropertyValue = info.getProperty("offline", "false").toString();
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Other";
    connectionPropertyValue = info.getProperty("other", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Pagesize";
    connectionPropertyValue = info.getProperty("pagesize", "500");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "ProxyAuthScheme";
    connectionPropertyValue = info.getProperty("proxyauthscheme", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "ProxyAutoDetect";
    connectionPropertyValue = info.getProperty("proxyautodetect", "True").toString();
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "ProxyPassword";
    connectionPropertyValue = info.getProperty("proxypassword", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "ProxyPort";
    connectionPropertyValue = info.getProperty("proxyport", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "ProxyServer";
    connectionPropertyValue = info.getProperty("proxyserver", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "ProxySSLType";
    connectionPropertyValue = info.getProperty("proxyssltype", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "ProxyUser";
    connectionPropertyValue = info.getProperty("proxyuser", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "PseudoColumns";
    connectionPropertyValue = info.getProperty("pseudocolumns", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "QueryCache";
    connectionPropertyValue = info.getProperty("querycache", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Readonly";
    connectionPropertyValue = info.getProperty("readonly", "false").toString();
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "RTK";
    connectionPropertyValue = info.getProperty("rtk", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "SSLAcceptServerCert";
    connectionPropertyValue = info.getProperty("sslacceptservercert", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "SSLCert";
    connectionPropertyValue = info.getProperty("sslcert", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "SupportEnhancedSQL";
    connectionPropertyValue = info.getProperty("supportenhancedsql", "false").toString();
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Tables";
    connectionPropertyValue = info.getProperty("tables", "");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Timeout";
    connectionPropertyValue = info.getProperty("timeout", "60");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "UseSandbox";
    connectionPropertyValue = info.getProperty("usesandbox", "false").toString();
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }
    connectionPropertyName = "Verbosity";
    connectionPropertyValue = info.getProperty("verbosity", "1");
    if (!connectionProperties.containsKey(connectionPropertyName.toLowerCase())) {
      connectionProperties.put(connectionPropertyName.toLowerCase(), connectionPropertyValue);
    }

    // Names are lowercased and sorted so the returned array is in alphabetical order.
    List<String> propertyNames = new ArrayList<String>();
  
    // All keys are already lowercase at this point, so the lowercased names still find their
    // values in connectionProperties below.
    Enumeration<String> ps = connectionProperties.keys();
    while (ps.hasMoreElements()) {
      propertyNames.add(ps.nextElement().toLowerCase());
    }
    // Natural String order puts "autocache" first and "verbosity" near the end, whatever order the
    // Hashtable enumerates its keys in.
    Collections.sort(propertyNames);

    List<DriverPropertyInfo> propertyInfos = new ArrayList<DriverPropertyInfo>();
    for (int i=0;i<propertyNames.size();i++){
      String name = propertyNames.get(i);
      String value = connectionProperties.get(name);
      // A name equal to "user" or "password" is reported with a trailing space, for example "user
      // " instead of "user". This can happen only when the URL supplies such a name, since the
      // fixed list holds neither. The value was already looked up under the unchanged name.
      if (name.equalsIgnoreCase("user")){
        name = name + " ";
      }   else if (name.equalsIgnoreCase("password")){
        name = name + " ";
      } 
      propertyInfos.add(createPropertyInfo(name, value));
		}

    // Passing a zero-length array lets toArray allocate one of exactly the right size.
    return propertyInfos.toArray(new DriverPropertyInfo[0]);
    
  }

  /**
   * Creates a DriverPropertyInfo instance given a name and value.
   * 
   * @param name
   *          Property name.
   * @param value
   *          Property value.
   * @return The constructed DriverPropertyInfo instance.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value) {
    // Only the name and value are filled in. The required, description and choices fields keep the
    // defaults that DriverPropertyInfo gives them: false, null and null.
    DriverPropertyInfo info = new DriverPropertyInfo(name, null);
    // A null value passes through as null; otherwise its string form is stored.
    info.value = (value != null) ? value.toString() : null;
    return info;
  }

  /**
   * Indicates whether the driver is JDBC compliant.
   * 
   * @return Whether the driver is JDBC compliant.
   */
  public boolean jdbcCompliant() {
    // Reports to callers that this driver does not claim full JDBC compliance.
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    // The driver does not log through java.util.logging; see the Logfile property.
    throw new java.sql.SQLFeatureNotSupportedException();
  }

}
