package ObteRa;

/**
 * Operation qbippDisconnect: revokes the access token (token, secret_key).
 */
public class DisconnectOperation extends OAuthOperation {

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    initClient(true);
    // The token and secret sent are the ones being revoked; the answer is read as a
    // PlatformResponse.
    readPlatformAnswer(signIn(OAUTH_DISCONNECT_URL, params.getStringValue("token"), params.getStringValue("secret_key")), "PlatformResponse");
  }
}
