package ObteRa;

/**
 * Operation qbippGetUserAuthorizationURL: gets a request token, signed with the consumer key and
 * secret only, and publishes the URL where the user authorizes it, with the token and its secret.
 */
public class GetUserAuthorizationUrlOperation extends OAuthOperation {

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    initClient(false);
    String callback = params.getStringValue("callbackurl");
    // With no callback URL, oauth_callback is "oob", the OAuth 1.0 out-of-band value. The token
    // and secret are empty because no token exists yet.
    String answer = signIn(OAUTH_REQUEST_TOKEN_URL, "", "", "oauth_callback", StringUtils.isEmpty(callback) ? "oob" : callback);
    String token = formValue(answer, "oauth_token");
    if (token.isEmpty()) throw new ApiException("oauth", "The answer holds no request token.");
    String url = params.getStringValue("auth_url");
    // A given auth_url replaces the default. Either one is rebased onto baseurl.
    url = QboHttpClient.rebase(params.getStringValue("baseurl"), StringUtils.isEmpty(url) ? OAUTH_AUTHORIZE_URL : url);
    // The token is joined with & when the URL already has a query, and is percent-encoded.
    params.setStringValue("URL", url + (url.contains("?") ? "&" : "?") + "oauth_token=" + AuthHeaderBuilder.percentEncode(token));
    params.setStringValue("OAuthRequestToken", token);
    params.setStringValue("OAuthRequestTokenSecret", formValue(answer, "oauth_token_secret"));
    params.commitChanges();
  }
}
