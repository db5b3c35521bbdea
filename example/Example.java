import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

/**
 * Connects to the QuickBooks Online stand-in through DriverManager, prints the product, its version and
 * the tables, and shows that statements are refused without a runtime key. Run it from the project
 * folder with the stand-in started (see the README):
 *
 *   java -cp target/classes example/Example.java [base URL, default http://127.0.0.1:8765]
 */
public class Example {
  public static void main(String[] args) throws Exception {
    String baseUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8765";
    // The stand-in's company and credentials.
    Element company = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/company.xml")).getDocumentElement();
    String url = "jdbc:quickbooksonline:BaseURL=" + baseUrl + ";CompanyId=" + company.getAttribute("realmId")
        + ";OAuthClientId=" + company.getAttribute("consumerKey") + ";OAuthClientSecret=" + company.getAttribute("consumerSecret")
        + ";OAuthAccessToken=" + company.getAttribute("accessToken") + ";OAuthAccessTokenSecret=" + company.getAttribute("accessTokenSecret");

    Class.forName("cdata.jdbc.quickbooksonline.QuickBooksOnlineDriver");
    try (Connection conn = DriverManager.getConnection(url)) {
      DatabaseMetaData md = conn.getMetaData();
      System.out.println(md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
      ResultSet tables = md.getTables(null, null, "%", null);
      while (tables.next()) {
        System.out.println("  table " + tables.getString("TABLE_NAME"));
      }
      try {
        conn.createStatement();
      } catch (SQLException e) {
        System.out.println("createStatement refused: " + e.getMessage());
      }
    }
  }
}
