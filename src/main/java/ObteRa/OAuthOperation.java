package ObteRa;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Base of the OAuth 1.0a operations: requests to the sign-in hosts (the OAUTH_* constants of
 * QboBase), signed with the consumer key and secret (oauth_client_id, oauth_client_secret) and the
 * token given.
 */
public abstract class OAuthOperation extends QboBase implements Operation {

  /**
   * GETs the URL signed with this token (none when empty) and the extra oauth_ parameters given as
   * name, value pairs; returns the answer.
   */
  protected String signIn(String url, String token, String tokenSecret, String... extra) throws ApiException {
    HttpRequest request = new HttpRequest(params.getRootNode());
    request.setUrl(url);
    request.setHeader("Authorization", AuthHeaderBuilder.build(httpClient, "GET", url, token, tokenSecret, extra));
    try {
      request.execute();
    } catch (ApiException e) {
      // Without an HTTP error message, the original exception is rethrown as it is. Otherwise
      // throwHttpError reports the failure.
      if (StringUtils.isEmpty(request.getErrorMessage())) throw e;
      throwHttpError(request);
    }
    return request.getResponseText();
  }

  /**
   * A value of a form-encoded answer such as "oauth_token=..&oauth_token_secret=..", "" when absent.
   */
  protected static String formValue(String form, String name) {
    for (String pair : form.trim().split("&")) {
      // A limit of 2 keeps any "=" inside the value. A pair without "=" is skipped.
      String[] kv = pair.split("=", 2);
      // Names compare exactly and undecoded, and the first match wins. Decoding turns "+" into a
      // space.
      if (kv.length == 2 && kv[0].equals(name)) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
    }
    return "";
  }

  /**
   * Reads a platform answer (root ReconnectResponse or PlatformResponse); an ErrorCode other than 0
   * raises ApiException with the answer's ErrorMessage.
   */
  protected void readPlatformAnswer(String xml, String root) throws ApiException {
    xmlParser.setIgnoreWhitespace(true);
    xmlParser.setXml(xml);
    String code = readXmlValue("/" + root + "/ErrorCode");
    String message = readXmlValue("/" + root + "/ErrorMessage");
    // Any code other than "0" fails. Without an ErrorMessage the text names the root, as in "The
    // answer is not a PlatformResponse of success."
    if (!code.equals("0")) throw new ApiException(code, StringUtils.isEmpty(message) ? "The answer is not a " + root + " of success." : message);
  }

  /**
   * Publishes an access token and its secret as one record, under the names of the connection
   * properties that hold them.
   */
  protected void publishAccessToken(String token, String secret) throws ApiException {
    // Both values are checked before either is set, so half a token pair is never published.
    if (StringUtils.isEmpty(token) || StringUtils.isEmpty(secret)) throw new ApiException("oauth", "The answer holds no access token.");
    params.setStringValue("OAuthAccessToken", token);
    params.setStringValue("OAuthAccessTokenSecret", secret);
    params.commitChanges();
  }
}
