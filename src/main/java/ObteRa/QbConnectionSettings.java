package ObteRa;

public class QbConnectionSettings
{
  public static void populateConnectionProps(ServiceHost host, QueryResult props)
    throws ApiException
  {
    ConnectionService connectionService = (ConnectionService)host.getService("language.service");
    QueryResult connection = connectionService.getItem("_connection");
    PropertyUtil.copyAll(props, connection);
    props.set("SSLEnabledProtocols", "192");
    if (!PropertyUtil.isNullOrEmpty(connection.get("oauthclientid"))) {
      props.set("oauth_client_id", connection.get("oauthclientid"));
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("oauthclientsecret"))) {
      props.set("oauth_client_secret", connection.get("oauthclientsecret"));
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("OAuthLaunchBrowserCmd"))) {
      props.set("launch_browser_cmd", connection.get("OAuthLaunchBrowserCmd"));
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("oauthcallbackurl"))) {
      props.set("callbackurl", connection.get("oauthcallbackurl"));
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("companyid"))) {
      props.set("realmid", connection.get("companyid").replace(" ", ""));
    }
    String pageSize = "500";
    if (!PropertyUtil.isNullOrEmpty(connection.get("pagesize"))) {
      pageSize = connection.get("pagesize");
    }
    props.set("chuncksize", pageSize);
    if (!PropertyUtil.isNullOrEmpty(connection.get("RecordToFile"))) {
      props.set("recordtofile", connection.get("RecordToFile"));
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("HideLineTotals"))) {
      props.set("hidelinetotals", connection.get("HideLineTotals"));
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("UseSandbox"))) {
      props.set("usesandbox", connection.get("UseSandbox"));
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("AuthUrl"))) {
      props.set("auth_url", connection.get("AuthUrl"));
    } else {
      props.set("auth_url", "https://appcenter.intuit.com/Connect/Begin");
    }
    String tokenSecret = getAccessTokenSecret(host);
    String token = getAccessToken(host);
    if ((!PropertyUtil.isNullOrEmpty(token)) && (!PropertyUtil.isNullOrEmpty(tokenSecret)))
    {
      props.set("secret_key", tokenSecret);
      connection.set("_persist_oauthaccesstokensecret", tokenSecret);
      props.set("token", token);
      connection.set("_persist_oauthaccesstoken", token);
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("UseManagedSecurityAPI"))) {
      props.set("usemanagedsecurityapi", connection.get("UseManagedSecurityAPI"));
    }
    if ((PropertyUtil.isNullOrEmpty(props.get("token"))) && (PropertyUtil.isNullOrEmpty(props.get("secret_key"))) && (PropertyUtil.isNullOrEmpty(connection.get("oauthclientid"))) && (PropertyUtil.isNullOrEmpty(connection.get("oauthclientsecret"))) && (PropertyUtil.isNullOrEmpty(connection.get("companyid"))) && ((!PropertyUtil.isNullOrEmpty(connection.get("url"))) || (!PropertyUtil.isNullOrEmpty(connection.get("companyfile"))))) {
      throw new ConnectionConfigException("Please set the Schema connection property to Desktop to make a connection to QuickBooks Desktop Edition.");
    }
    if (!PropertyUtil.isNullOrEmpty(connection.get("httptestfile"))) {
      props.set("__httptestfile", connection.get("httptestfile"));
    }
  }
  
  public static String getAccessToken(ServiceHost host)
    throws ApiException
  {
    ConnectionService connectionService = (ConnectionService)host.getService("language.service");
    QueryResult connection = connectionService.getItem("_connection");
    String token = "";
    if (!PropertyUtil.isNullOrEmpty(connection.get("oauthaccesstoken"))) {
      token = connection.get("oauthaccesstoken");
    } else if (!PropertyUtil.isNullOrEmpty(connection.get("_persist_oauthaccesstoken"))) {
      token = connection.get("_persist_oauthaccesstoken");
    }
    return token;
  }
  
  public static String getAccessTokenSecret(ServiceHost host)
    throws ApiException
  {
    ConnectionService connectionService = (ConnectionService)host.getService("language.service");
    QueryResult connection = connectionService.getItem("_connection");
    String secret = "";
    if (!PropertyUtil.isNullOrEmpty(connection.get("oauthaccesstokensecret"))) {
      secret = connection.get("oauthaccesstokensecret");
    } else if (!PropertyUtil.isNullOrEmpty(connection.get("_persist_oauthaccesstokensecret"))) {
      secret = connection.get("_persist_oauthaccesstokensecret");
    }
    return secret;
  }
  
  public static String getConnectionObject(ServiceHost host)
    throws ApiException
  {
    ConnectionService connectionService = (ConnectionService)host.getService("language.service");
    QueryResult connection = connectionService.getItem("_connection");
    String connectionObject = connection.get("connectionobject");
    return connectionObject;
  }
}
