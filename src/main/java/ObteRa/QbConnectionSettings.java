/*
 * Builds connection properties from the "_connection" item of the host's "language.service".
 * populateConnectionProps copies that item into props, renames selected keys to the names props
 * uses and fills defaults. It then resolves the OAuth access token and secret and rejects one
 * incomplete setup. Each method fetches the item itself. The token helpers prefer the explicit
 * value over the one stored under a _persist_ key.
 */
package ObteRa;

public class QbConnectionSettings
{
  public static void populateConnectionProps(DataSource host, QueryResult props)
    throws ApiException
  {
    ConnectionService connectionService = (ConnectionService)host.getObject("language.service");
    QueryResult connection = connectionService.getItem("_connection");
    props.copyFrom(connection);
    // Set on every call, after the copy.
    props.setValue("SSLEnabledProtocols", "192");
    if (!StringUtils.isEmpty(connection.getValue("oauthclientid"))) {
      props.setValue("oauth_client_id", connection.getValue("oauthclientid"));
    }
    if (!StringUtils.isEmpty(connection.getValue("oauthclientsecret"))) {
      props.setValue("oauth_client_secret", connection.getValue("oauthclientsecret"));
    }
    if (!StringUtils.isEmpty(connection.getValue("OAuthLaunchBrowserCmd"))) {
      props.setValue("launch_browser_cmd", connection.getValue("OAuthLaunchBrowserCmd"));
    }
    if (!StringUtils.isEmpty(connection.getValue("oauthcallbackurl"))) {
      props.setValue("callbackurl", connection.getValue("oauthcallbackurl"));
    }
    if (!StringUtils.isEmpty(connection.getValue("companyid"))) {
      // Spaces are removed, so "12 34" becomes "1234".
      props.setValue("realmid", connection.getValue("companyid").replace(" ", ""));
    }
    // An empty or missing pagesize falls back to "500" for chunksize.
    String pageSize = "500";
    if (!StringUtils.isEmpty(connection.getValue("pagesize"))) {
      pageSize = connection.getValue("pagesize");
    }
    props.setValue("chunksize", pageSize);
    if (!StringUtils.isEmpty(connection.getValue("RecordToFile"))) {
      props.setValue("recordtofile", connection.getValue("RecordToFile"));
    }
    if (!StringUtils.isEmpty(connection.getValue("HideLineTotals"))) {
      props.setValue("hidelinetotals", connection.getValue("HideLineTotals"));
    }
    if (!StringUtils.isEmpty(connection.getValue("UseSandbox"))) {
      props.setValue("usesandbox", connection.getValue("UseSandbox"));
    }
    if (!StringUtils.isEmpty(connection.getValue("AuthUrl"))) {
      props.setValue("auth_url", connection.getValue("AuthUrl"));
    } else {
      // Without an AuthUrl the default authorize URL constant is used, so auth_url is always set.
      props.setValue("auth_url", QboBase.OAUTH_AUTHORIZE_URL);
    }
    String tokenSecret = getAccessTokenSecret(host);
    String token = getAccessToken(host);
    // Token and secret are set only as a pair. They are also written back under the _persist_
    // keys, which the two token helpers fall back to when the explicit values are empty.
    if ((!StringUtils.isEmpty(token)) && (!StringUtils.isEmpty(tokenSecret)))
    {
      props.setValue("secret_key", tokenSecret);
      connection.setValue("_persist_oauthaccesstokensecret", tokenSecret);
      props.setValue("token", token);
      connection.setValue("_persist_oauthaccesstoken", token);
    }
    if (!StringUtils.isEmpty(connection.getValue("UseManagedSecurityAPI"))) {
      props.setValue("usemanagedsecurityapi", connection.getValue("UseManagedSecurityAPI"));
    }
    // Rejects a setup that has a url or company file but no token, secret, client id, client
    // secret or company id, and points the user to the Desktop schema. Token and secret are read
    // from props, so a value already in props counts.
    if ((StringUtils.isEmpty(props.getValue("token"))) && (StringUtils.isEmpty(props.getValue("secret_key"))) && (StringUtils.isEmpty(connection.getValue("oauthclientid"))) && (StringUtils.isEmpty(connection.getValue("oauthclientsecret"))) && (StringUtils.isEmpty(connection.getValue("companyid"))) && ((!StringUtils.isEmpty(connection.getValue("url"))) || (!StringUtils.isEmpty(connection.getValue("companyfile"))))) {
      throw new ConnectionConfigException("Please set the Schema connection property to Desktop to make a connection to QuickBooks Desktop Edition.");
    }
    if (!StringUtils.isEmpty(connection.getValue("httptestfile"))) {
      props.setValue("__httptestfile", connection.getValue("httptestfile"));
    }
  }
  
  public static String getAccessToken(DataSource host)
    throws ApiException
  {
    ConnectionService connectionService = (ConnectionService)host.getObject("language.service");
    QueryResult connection = connectionService.getItem("_connection");
    String token = "";
    // An explicit oauthaccesstoken wins; otherwise the persisted one is used, or else an empty
    // string.
    if (!StringUtils.isEmpty(connection.getValue("oauthaccesstoken"))) {
      token = connection.getValue("oauthaccesstoken");
    } else if (!StringUtils.isEmpty(connection.getValue("_persist_oauthaccesstoken"))) {
      token = connection.getValue("_persist_oauthaccesstoken");
    }
    return token;
  }
  
  public static String getAccessTokenSecret(DataSource host)
    throws ApiException
  {
    ConnectionService connectionService = (ConnectionService)host.getObject("language.service");
    QueryResult connection = connectionService.getItem("_connection");
    String secret = "";
    if (!StringUtils.isEmpty(connection.getValue("oauthaccesstokensecret"))) {
      secret = connection.getValue("oauthaccesstokensecret");
    } else if (!StringUtils.isEmpty(connection.getValue("_persist_oauthaccesstokensecret"))) {
      secret = connection.getValue("_persist_oauthaccesstokensecret");
    }
    return secret;
  }
  
  public static String getConnectionObject(DataSource host)
    throws ApiException
  {
    ConnectionService connectionService = (ConnectionService)host.getObject("language.service");
    QueryResult connection = connectionService.getItem("_connection");
    return connection.getValue("connectionobject");
  }
}
