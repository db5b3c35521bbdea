package ObteRa;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the OAuth 1.0a Authorization header (RFC 5849, HMAC-SHA1) that signs a request with the
 * client's consumer key and secret and its access token and token secret.
 */
public class AuthHeaderBuilder {
  private static final SecureRandom random = new SecureRandom();

  /**
   * Percent-encodes as RFC 3986 asks: only A-Z a-z 0-9 - . _ ~ stay as they are.
   */
  public static String percentEncode(String s) {
    StringBuilder out = new StringBuilder();
    for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0) {
        out.append(c);
      } else {
        out.append(String.format("%%%02X", b & 0xff));
      }
    }
    return out.toString();
  }

  /**
   * The header for a request of this method to this URL; the URL's query arguments are signed too.
   */
  public static String build(QboHttpClient client, String method, String url) throws ApiException {
    return build(client, method, url, client.token, client.tokenSecret);
  }

  /**
   * The header signed with this token and secret instead of the client's (no oauth_token when the
   * token is empty, as a request for a request token is sent) and with extra oauth_ parameters given
   * as name, value pairs, such as oauth_callback or oauth_verifier.
   */
  public static String build(QboHttpClient client, String method, String url, String token, String tokenSecret, String... extra) throws ApiException {
    List<String[]> oauth = new ArrayList<String[]>();
    oauth.add(pair("oauth_consumer_key", client.consumerKey));
    oauth.add(pair("oauth_nonce", Long.toHexString(random.nextLong())));
    oauth.add(pair("oauth_signature_method", "HMAC-SHA1"));
    oauth.add(pair("oauth_timestamp", "" + System.currentTimeMillis() / 1000));
    if (!StringUtils.isEmpty(token)) oauth.add(pair("oauth_token", token));
    oauth.add(pair("oauth_version", "1.0"));
    for (int i = 0; i + 1 < extra.length; i += 2) oauth.add(pair(extra[i], extra[i + 1]));

    URI uri = URI.create(QboHttpClient.rebase(client.baseUrl, url));
    List<String[]> params = new ArrayList<String[]>(oauth);
    if (uri.getRawQuery() != null) {
      for (String arg : uri.getRawQuery().split("&")) {
        String[] kv = arg.split("=", 2);
        params.add(pair(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : ""));
      }
    }
    params.sort(Comparator.comparing((String[] p) -> p[0]).thenComparing(p -> p[1]));
    StringBuilder normalized = new StringBuilder();
    for (String[] p : params) normalized.append(normalized.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
    String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
    String baseUri = uri.getScheme().toLowerCase() + "://" + uri.getHost().toLowerCase() + port + uri.getRawPath();
    String base = method.toUpperCase() + "&" + percentEncode(baseUri) + "&" + percentEncode(normalized.toString());
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      String key = percentEncode(client.consumerSecret) + "&" + percentEncode(tokenSecret);
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      oauth.add(pair("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)))));
    } catch (Exception e) {
      throw new ApiException("oauth", StringUtils.getErrorMessage(e));
    }
    StringBuilder header = new StringBuilder("OAuth ");
    for (String[] p : oauth) header.append(header.length() > 6 ? ", " : "").append(p[0]).append("=\"").append(p[1]).append('"');
    return header.toString();
  }

  private static String[] pair(String name, String value) {
    return new String[] {percentEncode(name), percentEncode(value)};
  }
}
