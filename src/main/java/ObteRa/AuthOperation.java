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

  public String getInfo() {
    return "<rsb:info desc='Exchanges an authorized request token for an access token.'>" + NAMESPACE_DECLARATION + CLIENT_INPUTS
        + "<input name='OAuthRequestToken' desc='The request token the user authorized.' required='true'/>"
        + "<input name='OAuthRequestTokenSecret' desc='The request token secret.' required='true'/>"
        + "<input name='OAuthVerifier' desc='The verifier given when the user authorized the request token.' required='true'/>"
        + ACCESS_TOKEN_OUTPUTS + "</rsb:info>";
  }
}
