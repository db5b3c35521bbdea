package ObteRa;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AttachmentOAuthTest {
  private Path dir;
  private qbo.QboStandIn server;

  @Before
  public void start() throws Exception {
    dir = Files.createTempDirectory("attach");
    server = qbo.QboStandIn.start(0, Paths.get("stubs/company.xml"));
  }

  @After
  public void stop() throws Exception {
    server.stop();
    for (Path p : Files.list(dir).toArray(Path[]::new)) Files.delete(p);
    Files.delete(dir);
  }

  /** Runs an operation through the engine with the inputs a connection to the stand-in gives, then these pairs. */
  private QueryResult[] run(String op, String... nameValues) throws Exception {
    String[] connection = {"realmid", "9130350", "oauth_client_id", "standin-consumer-key", "oauth_client_secret",
        "standin-consumer-secret", "token", "standin-access-token", "secret_key", "standin-access-token-secret",
        "baseurl", server.baseUrl()};
    QueryResult inputs = new QueryResult();
    for (int i = 0; i < connection.length; i += 2) inputs.setValue(connection[i], connection[i + 1]);
    for (int i = 0; i < nameValues.length; i += 2) inputs.setValue(nameValues[i], nameValues[i + 1]);
    return new ExecutableRequest(null, inputs).executeQuery(new OperationResolver().resolveOperation(op), inputs);
  }

  private String fails(String op, String... nameValues) {
    try {
      run(op, nameValues);
    } catch (Exception e) {
      return e.getMessage();
    }
    throw new AssertionError(op + " did not fail");
  }

  private QueryResult upload(byte[] content) throws Exception {
    Path file = Files.write(dir.resolve("receipt.bin"), content);
    QueryResult[] rows = run("qbippUploadAttachment", "FilePath", file.toString(), "ContentType", "application/octet-stream",
        "Note", "Café {1} receipt", "AttachableRef_EntityRef_Type", "Customer", "AttachableRef_EntityRef_Value", "2");
    assertEquals(1, rows.length);
    return rows[0];
  }

  private static byte[] allBytes() {
    byte[] content = new byte[600];
    for (int i = 0; i < content.length; i++) content[i] = (byte) i;
    return content;
  }

  private static String[] accessToken(String token, String secret) {
    return new String[] {"token", token, "secret_key", secret};
  }

  private QueryResult[] customers(String token, String secret) throws Exception {
    return run("qbippGetObject", "entityname", "Customer", "query", "SELECT * FROM Customer STARTPOSITION 1 MAXRESULTS 2",
        "token", token, "secret_key", secret);
  }

  @Test
  public void uploadAttachesFileToCustomer() throws Exception {
    QueryResult row = upload(allBytes());
    assertEquals("1", row.getValue("qb:Id"));
    assertEquals("receipt.bin", row.getValue("qb:FileName"));
    assertEquals("600", row.getValue("qb:Size"));
    assertEquals("Café {1} receipt", row.getValue("qb:Note"));
    assertEquals("Customer", row.getValue("qb:AttachableRef_EntityRef_Type"));
    assertEquals("2", row.getValue("qb:AttachableRef_EntityRef_Value"));
    assertTrue(row.getValue("qb:TempDownloadUri").startsWith(server.baseUrl()));
  }

  @Test
  public void downloadGivesTheSameBytes() throws Exception {
    String id = upload(allBytes()).getValue("qb:Id");
    Path copy = dir.resolve("copy.bin");
    QueryResult[] rows = run("qbippDownloadAttachment", "Id", id, "LocalPath", copy.toString());
    assertArrayEquals(allBytes(), Files.readAllBytes(copy));
    assertEquals("600", rows[0].getValue("qb:Size"));
  }

  @Test
  public void oauthFlowIssuesRenewsAndRevokesTokens() throws Exception {
    QueryResult start = run("qbippGetUserAuthorizationURL")[0];
    String url = start.getValue("qb:URL");
    assertTrue(url, url.startsWith(server.baseUrl() + "/Connect/Begin?oauth_token="));
    String page;
    try (InputStream in = new URL(url).openStream()) { // the user authorizes the request token
      page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    String verifier = page.replaceAll(".*oauth_verifier=([^&]*).*", "$1");
    QueryResult access = run("qbippAuth", "OAuthRequestToken", start.getValue("qb:OAuthRequestToken"),
        "OAuthRequestTokenSecret", start.getValue("qb:OAuthRequestTokenSecret"), "OAuthVerifier", verifier)[0];
    String token = access.getValue("qb:OAuthAccessToken"), secret = access.getValue("qb:OAuthAccessTokenSecret");
    assertEquals(2, customers(token, secret).length);

    QueryResult renewed = run("qbippRenewAuthToken", accessToken(token, secret))[0];
    String token2 = renewed.getValue("qb:OAuthAccessToken"), secret2 = renewed.getValue("qb:OAuthAccessTokenSecret");
    assertNotEquals(token, token2);
    assertEquals(2, customers(token2, secret2).length);
    assertTrue(fails("qbippGetObject", "entityname", "Customer", "query", "SELECT * FROM Customer", "token", token,
        "secret_key", secret).contains("401"));
    assertTrue(fails("qbippRenewAuthToken", accessToken(token, secret)).startsWith("OAuth Token rejected"));

    assertEquals(0, run("qbippDisconnect", accessToken(token2, secret2)).length);
    assertTrue(fails("qbippGetObject", "entityname", "Customer", "query", "SELECT * FROM Customer", "token", token2,
        "secret_key", secret2).contains("401"));
    assertTrue(fails("qbippDisconnect", accessToken(token2, secret2)).startsWith("OAuth Token rejected"));
  }

  @Test
  public void eachOperationReportsItsError() throws Exception {
    assertEquals("The file " + dir.resolve("none.bin") + " was not found.",
        fails("qbippUploadAttachment", "FilePath", dir.resolve("none.bin").toString()));
    assertTrue(fails("qbippDownloadAttachment", "Id", "77", "LocalPath", dir.resolve("x").toString()).contains("Attachable 77"));
    assertTrue(fails("qbippGetUserAuthorizationURL", "oauth_client_secret", "wrong").contains("status code: 401"));
    QueryResult start = run("qbippGetUserAuthorizationURL")[0]; // never authorized
    assertTrue(fails("qbippAuth", "OAuthRequestToken", start.getValue("qb:OAuthRequestToken"), "OAuthRequestTokenSecret",
        start.getValue("qb:OAuthRequestTokenSecret"), "OAuthVerifier", "guess").contains("401 - error message: oauth_verifier is not"));
    assertEquals("A token/secret_key must be specified.", fails("qbippDisconnect", "token", ""));
  }
}
