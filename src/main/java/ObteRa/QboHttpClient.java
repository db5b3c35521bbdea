package ObteRa;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends the operations' requests with the OAuth credentials of their inputs (oauth_client_id,
 * oauth_client_secret, token, secret_key). When the input baseurl is set, the scheme and host of
 * every request are replaced by it, so that the driver can be pointed at another server.
 */
public class QboHttpClient {
  final String consumerKey;
  final String consumerSecret;
  final String token;
  final String tokenSecret;
  private final String baseUrl;

  public QboHttpClient(DataSource params) throws ApiException {
    consumerKey = params.getStringValue("oauth_client_id");
    consumerSecret = params.getStringValue("oauth_client_secret");
    token = params.getStringValue("token");
    tokenSecret = params.getStringValue("secret_key");
    baseUrl = params.getStringValue("baseurl");
  }

  /**
   * Sends a GET, or a POST of input when the method is POST, and returns the answer. The args are
   * URL query arguments whose values are already encoded.
   */
  public String send(HttpRequest request, String method, String url, Hashtable args, String input, String binaryUpload) throws ApiException {
    if (!StringUtils.isEmpty(baseUrl)) {
      url = baseUrl.replaceAll("/+$", "") + url.replaceFirst("^[a-z]+://[^/]+", "");
    }
    StringBuilder query = new StringBuilder();
    for (Object arg : args.entrySet()) {
      Map.Entry entry = (Map.Entry) arg;
      query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append('=').append(entry.getValue());
    }
    request.setUrl(url + query);
    request.setHeader("Authorization", AuthHeaderBuilder.build(this, method, url + query));
    request.setAccept("application/xml");
    if (method.equalsIgnoreCase("POST")) {
      request.setContentType("application/xml");
      request.setPostData(input.getBytes(StandardCharsets.UTF_8));
    }
    request.execute();
    return request.getResponseText();
  }
}
