package ObteRa;

/**
 * Operation qbippRenewAuthToken: gets a new access token for the current one (token, secret_key),
 * which stops being valid.
 */
public class RenewAuthTokenOperation extends OAuthOperation {

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    initClient(true);
    // Signed with the current token and secret, which the new pair replaces.
    readPlatformAnswer(signIn(OAUTH_RECONNECT_URL, params.getStringValue("token"), params.getStringValue("secret_key")), "ReconnectResponse");
    // Both values are read from the answer just read above.
    publishAccessToken(readXmlValue("/ReconnectResponse/OAuthToken"), readXmlValue("/ReconnectResponse/OAuthTokenSecret"));
  }
}
