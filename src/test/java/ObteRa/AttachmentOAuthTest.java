package ObteRa;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The attachment and OAuth procedures, called through JDBC on a connection to the stand-in.
 */
public class AttachmentOAuthTest {
  private Path dir;
  private qbo.QboStandIn server;
  private Connection conn;

  @Before
  public void start() throws Exception {
    dir = Files.createTempDirectory("attach");
    server = StandIn.start();
    conn = StandIn.connect(server);
  }

  @After
  public void stop() throws Exception {
    server.stop();
    for (Path p : Files.list(dir).toArray(Path[]::new)) Files.delete(p);
    Files.delete(dir);
  }

  /** Calls the procedure with its inputs as name, value pairs; the first row, null when none. */
  private static ResultSet call(Connection c, String procedure, String... nameValues) throws Exception {
    StringBuilder sql = new StringBuilder("EXEC " + procedure);
    for (int i = 0; i < nameValues.length; i += 2) sql.append(i == 0 ? " @" : ", @").append(nameValues[i]).append(" = ?");
    CallableStatement st = JdbcObjectFactory.prepareCall(sql.toString(), c);
    for (int i = 1; i < nameValues.length; i += 2) st.setString(i / 2 + 1, nameValues[i]);
    ResultSet rs = st.executeQuery();
    return rs.next() ? rs : null;
  }

  private static String fails(Connection c, String procedure, String... nameValues) {
    try {
      call(c, procedure, nameValues);
    } catch (Exception e) {
      return e.getMessage();
    }
    throw new AssertionError(procedure + " did not fail");
  }

  private Connection withToken(String token, String secret) throws Exception {
    return DriverManager.getConnection(((BaseConnection) conn).internalConnection.url + ";OAuthAccessToken=" + token
        + ";OAuthAccessTokenSecret=" + secret);
  }

  private static String customers(Connection c) {
    try {
      ResultSet rs = JdbcObjectFactory.createStatement(c).executeQuery("SELECT Id FROM Customers LIMIT 2");
      return rs.next() ? rs.getString("Id") : "none";
    } catch (Exception e) {
      return e.getMessage();
    }
  }

  @Test
  public void uploadedFileDownloadsWithTheSameBytes() throws Exception {
    byte[] content = new byte[600];
    for (int i = 0; i < content.length; i++) content[i] = (byte) i;
    Path file = Files.write(dir.resolve("receipt.bin"), content);
    ResultSet up = call(conn, "UploadAttachment", "FilePath", file.toString(), "ContentType", "application/octet-stream",
        "Note", "Café {1} receipt", "AttachableRef_EntityRef_Type", "Customer", "AttachableRef_EntityRef_Value", "2");
    assertEquals("1", up.getString("Id"));
    assertEquals("receipt.bin", up.getString("FileName"));
    assertEquals("600", up.getString("Size"));
    assertEquals("Café {1} receipt", up.getString("Note"));
    assertEquals("2", up.getString("AttachableRef_EntityRef_Value"));

    ResultSet down = call(conn, "DownloadAttachment", "Id", "1");
    assertArrayEquals(content, Base64.getDecoder().decode(down.getString("Content")));
    assertEquals("receipt.bin application/octet-stream 600", down.getString("FileName") + " " + down.getString("ContentType") + " " + down.getString("Size"));
    call(conn, "DownloadAttachment", "Id", "1", "LocalPath", dir.resolve("copy.bin").toString());
    assertArrayEquals(content, Files.readAllBytes(dir.resolve("copy.bin")));
  }

  @Test
  public void signInIssuesRenewsAndRevokesTokens() throws Exception {
    Connection app = DriverManager.getConnection("jdbc:quickbooksonline:BaseURL=" + server.baseUrl()
        + ";CompanyId=9130350;OAuthClientId=standin-consumer-key;OAuthClientSecret=standin-consumer-secret");
    ResultSet start = call(app, "GetOAuthAuthorizationURL");
    String url = start.getString("URL");
    assertTrue(url, url.startsWith(server.baseUrl() + "/Connect/Begin?oauth_token="));
    String page;
    try (InputStream in = new URL(url).openStream()) { // the user authorizes the request token
      page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    ResultSet access = call(app, "GetOAuthAccessToken", "OAuthRequestToken", start.getString("OAuthRequestToken"),
        "OAuthRequestTokenSecret", start.getString("OAuthRequestTokenSecret"), "OAuthVerifier", page.replaceAll(".*oauth_verifier=([^&]*).*", "$1"));
    Connection first = withToken(access.getString("OAuthAccessToken"), access.getString("OAuthAccessTokenSecret"));
    assertEquals("1", customers(first));
    assertEquals("A token/secret_key must be specified.", fails(app, "RefreshOAuthAccessToken"));

    ResultSet renewed = call(first, "RefreshOAuthAccessToken");
    Connection second = withToken(renewed.getString("OAuthAccessToken"), renewed.getString("OAuthAccessTokenSecret"));
    assertEquals("1", customers(second));
    assertTrue(customers(first).contains("401"));
    assertNull(call(second, "DisconnectOAuthAccessToken"));
    assertTrue(customers(second).contains("401"));
    assertTrue(fails(second, "DisconnectOAuthAccessToken").startsWith("OAuth Token rejected"));
  }

  @Test
  public void eachProcedureReportsItsError() throws Exception {
    assertEquals("The file " + dir.resolve("none.bin") + " was not found.", fails(conn, "UploadAttachment", "FilePath", dir.resolve("none.bin").toString()));
    Connection wrongSecret = DriverManager.getConnection(((BaseConnection) conn).internalConnection.url + ";OAuthClientSecret=wrong");
    assertTrue(fails(wrongSecret, "GetOAuthAuthorizationURL").contains("status code: 401"));
  }
}
