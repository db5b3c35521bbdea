package ObteRa;

/**
 * Operation qbippAuth: exchanges an authorized request token and its verifier for an access token
 * and its secret.
 */
public class AuthOperation extends OAuthOperation {

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    initClient(false);
    String answer = signIn(OAUTH_ACCESS_TOKEN_URL, params.getStringValue("OAuthRequestToken"),
        params.getStringValue("OAuthRequestTokenSecret"), "oauth_verifier", params.getStringValue("OAuthVerifier"));
    publishAccessToken(formValue(answer, "oauth_token"), formValue(answer, "oauth_token_secret"));
  }
}
