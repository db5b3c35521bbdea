/*
 * Supplies fixed metadata for a connection: a table of connection properties returned as a sorted
 * result set, a table of reserved words for case-insensitive lookup, and a list of comparison
 * operators. The property table is built fresh on each call as a flat list of strings.
 * ResultSetBuilder turns that list into a MemoryResultSet, whose rows are then sorted in place by
 * category and name. Reserved words and operators sit in static fields that are filled on first
 * use and reused afterwards. getReservedWords relies on isReservedWord to fill its table before
 * reading it.
 */
package ObteRa;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

/**
 * Fixed metadata about the connection: the connection properties, the reserved words and the
 * supported operators.
 */

class ConnectionMetadata {

    /**
     * Null until the first getOperators call fills it. After that, the same array object is
     * returned every time, so a caller that writes into it changes what later callers see.
     */
    private static String[] operators = null;
    /**
     * Maps lower-case keys to true, and only the presence of a key matters. It stays null until
     * the first isReservedWord call builds it while holding the class lock.
     */
    private static Hashtable<String, Boolean> reservedWords = null;

    /**
     * Returns the connection properties as a result set, sorted by category and name.
     */
    public static ResultSet getConnectionProperties() {
        // Six columns, each with a length and an SQL type. Their order fixes which column each
        // value in the options list below lands in.
        ColumnDefinition[] propertyColumns = new ColumnDefinition[] { new ColumnDefinition("NAME", 255, Types.VARCHAR),
                new ColumnDefinition("DESCRIPTION", 2000, Types.VARCHAR),
                new ColumnDefinition("TYPE", 255, Types.VARCHAR),
                new ColumnDefinition("VALUES", 2000, Types.VARCHAR),
                new ColumnDefinition("DEFAULT", 2000, Types.VARCHAR),
                new ColumnDefinition("Category", 255, Types.VARCHAR) };

        /*
         * Create the result set with our information
         * 
         * SCHEMA_FORMAT: Name Description Type Values Default Category
         */
        java.util.List<String> options = new ArrayList<String>();
        
        // Each property adds exactly six entries in column order: name, description, type, allowed
        // values, default and category. One missing or extra entry would shift every later value
        // into the wrong column. An empty allowed-values entry means there is no fixed list; a
        // non-empty one is comma-separated, as for Country Code below.
        options.add("Auto Cache");
        options.add("The AutoCache property controls automatic caching of data.");
        options.add("Boolean");
        options.add("");
        options.add("false");
        options.add("Caching");

        // An empty default means the property is listed with no preset value.
        options.add("Cache Connection");
        options.add("The connection string for the cache database.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Caching");

        options.add("Cache Driver");
        options.add("The database driver to be used to cache data.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Caching");

        options.add("Cache Location");
        options.add("Specifies the path to the cache when caching to a file.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Caching");

        options.add("Cache Metadata");
        options.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
        options.add("Boolean");
        options.add("");
        options.add("false");
        options.add("Caching");

        options.add("Company Id");
        options.add("The unique identifier of a given company in QuickBooks Online.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Authentication");

        // This entry and several others leave the category empty. The empty string compares below
        // any other string, so these rows sort ahead of every named category after the sort below.
        options.add("Country Code");
        options.add("The country code for the edition of QuickBooks Online being used.");
        options.add("String");
        // Five choices in one comma-separated string; the fourth column holds the list, and the
        // default US is one of its items.
        options.add("US,AU,CA,IN,UK");
        options.add("US");
        options.add("");

        options.add("Firewall Password");
        options.add("A password, if authentication is required to connect through a firewall.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Firewall");

        options.add("Firewall Port");
        options.add("The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Firewall");

        options.add("Firewall Server");
        options.add("Specify a firewall name or IP address to authenticate requested connections, if necessary.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Firewall");

        options.add("Firewall Type");
        options.add("The type of firewall to connect through.");
        options.add("String");
        options.add("NONE,TUNNEL,SOCKS4,SOCKS5");
        options.add("NONE");
        options.add("Firewall");

        options.add("Firewall User");
        options.add("The user name to authenticate with the firewall.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Firewall");

        options.add("Hide Line Totals");
        options.add("Whether or not to hide line totals on line item tables.");
        options.add("Boolean");
        options.add("");
        options.add("False");
        options.add("");

        options.add("Initiate OAuth");
        options.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.");
        options.add("String");
        options.add("OFF,GETANDREFRESH,REFRESH");
        options.add("OFF");
        options.add("OAuth");

        options.add("Location");
        options.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Schema");

        options.add("Logfile");
        options.add("A path to the log file.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Logging");

        options.add("Max Log File Size");
        options.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Logging");

        options.add("OAuth Access Token");
        options.add("The OAuth access token of the authenticated account.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("OAuth");

        options.add("OAuth Access Token Secret");
        options.add("The OAuth access token secret of the authenticated account.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("OAuth");

        options.add("OAuth Callback URL");
        options.add("The OAuth callback URL to return to when authenticating. Set this property to the Launch URL for your QuickBooks App.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("OAuth");

        options.add("OAuth Client Id");
        options.add("The client Id assigned when you register your application with an OAuth authorization server.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("OAuth");

        options.add("OAuth Client Secret");
        options.add("The client secret assigned when you register your application with an OAuth authorization server.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("OAuth");

        options.add("OAuth Refresh Token");
        options.add("The OAuth refresh token for the corresponding OAuth access token.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("");


        options.add("OAuth Settings Location");
        options.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH.");
        options.add("String");
        options.add("");
        // The doubled backslashes are Java escapes, so the stored default holds single
        // backslashes, and the percent-delimited token is kept as literal text.
        options.add("%APPDATA%\\ExampleVendor\\QuickBooksOnline Data Provider\\OAuthSettings.txt");
        options.add("OAuth");

        options.add("Offline");
        options.add("Use offline mode to get the data from the cache instead of the live source.");
        options.add("Boolean");
        options.add("");
        options.add("false");
        options.add("Caching");

        options.add("Other");
        options.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("");

        options.add("Pagesize");
        options.add("The maximum number of results to return per page from QuickBooks Online.");
        options.add("String");
        options.add("");
        // Defaults are stored as strings even when numeric, matching the String type given in the
        // third entry.
        options.add("500");
        options.add("");

        options.add("Proxy Auth Scheme");
        options.add("The proxy server authorization scheme (default: BASIC).");
        options.add("String");
        options.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
        options.add("");
        options.add("Proxy");

        options.add("Proxy Auto Detect");
        options.add("This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.");
        options.add("Boolean");
        options.add("");
        options.add("True");
        options.add("Proxy");

        options.add("Proxy Password");
        options.add("A password, if authenticating with a proxy server.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Proxy");

        options.add("Proxy Port");
        options.add("The TCP port for the proxy ProxyServer (default: 80).");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Proxy");

        options.add("Proxy Server");
        options.add("If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Proxy");



        options.add("Proxy SSL Type");
        options.add("The SSL type to use when connecting to the proxy server (default: AUTO).");
        options.add("String");
        options.add("AUTO,ALWAYS,NEVER,TUNNEL");
        options.add("");
        options.add("Proxy");

        options.add("Proxy User");
        options.add("A user name, if authentication is to be used for the proxy.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Proxy");

        options.add("Pseudo Columns");
        options.add("Indicates whether or not to include pseudo columns as columns to the table.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("");


        options.add("Query Cache");
        options.add("The time duration, in seconds, for which the in-memory cached data is reused.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Caching");


        options.add("Readonly");
        options.add("You can use this property to enforce read-only access to QuickBooks Online from the provider.");
        options.add("Boolean");
        options.add("");
        options.add("false");
        options.add("");

        options.add("RTK");
        options.add("The runtime key used for licensing.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("");

        options.add("SSL Accept Server Cert");
        options.add("The SSL certificate to be used.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("");


        options.add("SSL Cert");
        options.add("The certificate to be accepted from the server when connecting using SSL.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("");

        options.add("Support Enhanced SQL");
        options.add("If the property is set to true, the provider will be able to handle SQL queries using a temporary database.");
        options.add("Boolean");
        options.add("");
        options.add("false");
        options.add("Data");

        options.add("Tables");
        options.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
        options.add("String");
        options.add("");
        options.add("");
        options.add("Schema");

        options.add("Timeout");
        // The default of 60 is only listed here as text; nothing in this method checks or applies
        // the rule the description states.
        options.add("A timeout, in seconds, for the provider to keep open the connection to QuickBooks Online. The value must be greater than 0. If not set or set to 0, the Timeout will default to 60.");
        options.add("String");
        options.add("");
        options.add("60");
        options.add("");

        options.add("Use Sandbox");
        options.add("A boolean indicating if you are using a Sandbox account.");
        options.add("Boolean");
        options.add("");
        options.add("false");
        options.add("Authentication");

        options.add("Verbosity");
        options.add("The verbosity level that determines the amount of detail included in the log file.");
        options.add("String");
        options.add("");
        options.add("1");
        options.add("Logging");
        
        // Stays null if the build below throws.
        MemoryResultSet result = null;

        try {

            // Turns the flat list into rows using the column definitions. Any exception is
            // swallowed and the method then returns null instead of throwing, so callers have to
            // check for null.
            result = ResultSetBuilder.build(options.toArray(new String[options.size()]), propertyColumns, null);
        } catch (Exception exception) {
            return result;
        }

        // Sort by category and name

        Collections.sort(result.rows, new Comparator<QueryResult>() {

            // Orders rows first by category and then by name, both with case-sensitive
            // String.compareTo.
            @Override
            public int compare(QueryResult a, QueryResult b) {

                // The getString lookups can throw ApiException, which compare cannot declare, so
                // the exception is handled here.
                try {
                    // Example: Authentication sorts before Caching because A precedes C.
                    int val = a.getString("Category").compareTo(b.getString("Category"));
                    if (val == 0) {
                        // Ties on category fall back to the name. Example in the Proxy category:
                        // Proxy SSL Type precedes Proxy Server, because at the eighth character
                        // uppercase S (83) is below lowercase e (101).
                        val = a.getString("Name").compareTo(b.getString("Name"));
                    }

                    return val;
                } catch (ApiException e) {
                    // A failed lookup makes the pair compare as equal, so the sort goes on instead
                    // of aborting.
                    return 0;
                }

            }

        });

        // The rows inside result are now sorted in place.
        return result;
    }

    /**
     * Tests, ignoring case, whether the word is one of the reserved words.
     */
    public static synchronized boolean isReservedWord(String word) {


        // The table is built lazily on first use; the lock keeps other threads from seeing it
        // before it is filled.
        if (null == reservedWords) {

            // Keys are stored in lower case because lookups lowercase the word before checking.
            reservedWords = new Hashtable<>();
            reservedWords.put("oauth", true);
            reservedWords.put("transactions", true);
            reservedWords.put("assignedid", true);
            reservedWords.put("foreignkeys", true);
            reservedWords.put("count", true);
            reservedWords.put("orderby", true);
            reservedWords.put("limit", true);
            reservedWords.put("like", true);

        }

        // The check ignores case: LIMIT and Limit both become limit and match. A null word throws
        // NullPointerException from toLowerCase.
        return reservedWords.containsKey(word.toLowerCase());
    }

    /**
     * Returns the reserved words in lower case, sorted.
     */
    public static String[] getReservedWords() {
        // The lookup builds the table on first use.
        isReservedWord("");
        // The empty-string lookup above only forces the table to be built. The TreeSet sorts the
        // keys alphabetically, so assignedid comes first and transactions last, and a new array is
        // returned on each call.
        return new TreeSet<String>(reservedWords.keySet()).toArray(new String[0]);
    }

    /**
     * Returns the supported operators; the array is built on the first call.
     */
    public static String[] getOperators() {


        // The array is built only while the cached field is still null; later calls go straight to
        // the return.
        if (null == operators) {

            List<String> operatorList = new ArrayList<String>();

            // Add the operators

            operatorList.add("=");
            // Symbolic comparison operators come first, followed by the word operators, and the
            // returned array keeps this insertion order.
            operatorList.add("!=");
            operatorList.add(">");
            operatorList.add("<");
            operatorList.add(">=");
            operatorList.add("<=");

            // Word operators are stored in upper case, and nothing here changes their case, so
            // callers see them exactly as written.
            operatorList.add("LIKE");
            operatorList.add("BEGINSWITH");
            operatorList.add("CONTAINS");
            operatorList.add("ENDSWITH");
            operatorList.add("IN");

            operators = operatorList.toArray(new String[0]);

        }

        // Returns the cached array itself, not a copy.
        return operators;

    }

}
