package ObteRa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP exchange: a GET, or a POST when post data is set. An answer with an error status leaves
 * its status line and body in getStatusLine and getErrorMessage and raises ApiException.
 */
public class HttpRequest {
  private final int timeout;
  private final String baseUrl;
  private final Map<String, String> headers = new LinkedHashMap<String, String>();
  private String url = "";
  private byte[] postData;
  private String statusLine = "";
  private String errorMessage = "";
  private byte[] responseBytes = new byte[0];
  private HttpURLConnection connection;

  /**
   * Reads the timeout in seconds (0 for none, default 60) and the baseurl (see QboHttpClient.rebase)
   * from the request's settings.
   */
  public HttpRequest(QueryResult settings) {
    this.baseUrl = settings.getValue("baseurl");
    String seconds = settings.getValue("timeout");
    this.timeout = 1000 * (StringUtils.isEmpty(seconds) ? 60 : StringUtils.toInt(seconds));
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  public void setContentType(String contentType) {
    setHeader("Content-Type", contentType);
  }

  public void setAccept(String accept) {
    setHeader("Accept", accept);
  }

  public void setPostData(byte[] postData) {
    this.postData = postData;
  }

  public void execute() throws ApiException {
    try {
      connection = (HttpURLConnection) new URL(QboHttpClient.rebase(baseUrl, url)).openConnection();
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);
      connection.setRequestMethod(postData == null ? "GET" : "POST");
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      if (postData != null) {
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(postData);
        }
      }
      int status = connection.getResponseCode();
      statusLine = "HTTP/1.1 " + status + " " + connection.getResponseMessage();
      if (status >= 400) {
        errorMessage = new String(read(connection.getErrorStream()), StandardCharsets.UTF_8);
        throw new ApiException("quickbooks:http_status", statusLine);
      }
      responseBytes = read(connection.getInputStream());
    } catch (IOException e) {
      throw new ApiException("quickbooks:http", StringUtils.getErrorMessage(e));
    } finally {
      close();
    }
  }

  private static byte[] read(InputStream in) throws IOException {
    if (in == null) return new byte[0];
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream stream = in) {
      stream.transferTo(out);
    }
    return out.toByteArray();
  }

  public String getResponseText() {
    return new String(responseBytes, StandardCharsets.UTF_8);
  }

  public byte[] getResponseBytes() {
    return responseBytes;
  }

  public String getStatusLine() {
    return statusLine;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public boolean isClosed() {
    return connection == null;
  }

  public void close() {
    if (connection != null) connection.disconnect();
    connection = null;
  }
}
