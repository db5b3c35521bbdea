package ObteRa;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends the operations' requests with the OAuth credentials of their inputs (oauth_client_id,
 * oauth_client_secret, token, secret_key).
 */
public class QboHttpClient {
  final String consumerKey;
  final String consumerSecret;
  final String token;
  final String tokenSecret;
  final String baseUrl;

  public QboHttpClient(DataSource params) throws ApiException {
    // Each input is read once, here; later changes to params are not seen.
    consumerKey = params.getStringValue("oauth_client_id");
    consumerSecret = params.getStringValue("oauth_client_secret");
    token = params.getStringValue("token");
    tokenSecret = params.getStringValue("secret_key");
    baseUrl = params.getStringValue("baseurl");
  }

  /**
   * The URL with its scheme and host replaced by baseUrl, when that is set: the connection property
   * BaseURL points every request at another server.
   */
  static String rebase(String baseUrl, String url) {
    return StringUtils.isEmpty(baseUrl) ? url : baseUrl.replaceAll("/+$", "") + url.replaceFirst("^[a-z]+://[^/]+", "");
  }

  /**
   * Sends a GET, or a POST of input when the method is POST, and returns the answer. The args are
   * URL query arguments whose values are already encoded.
   */
  public String send(HttpRequest request, String method, String url, Hashtable args, String input, String binaryUpload) throws ApiException {
    StringBuilder query = new StringBuilder();
    // Arguments are joined in the table's iteration order, which Hashtable does not fix.
    for (Object arg : args.entrySet()) {
      Map.Entry entry = (Map.Entry) arg;
      query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append('=').append(entry.getValue());
    }
    request.setUrl(url + query);
    // Built from the full URL with its query, the same one the request goes to.
    request.setHeader("Authorization", AuthHeaderBuilder.build(this, method, url + query));
    request.setAccept("application/xml");
    // Only POST carries a body; for any other method input is not read.
    if (method.equalsIgnoreCase("POST")) {
      request.setContentType("application/xml");
      request.setPostData(input.getBytes(StandardCharsets.UTF_8));
    }
    request.execute();
    return request.getResponseText();
  }
}
