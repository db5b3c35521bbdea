/*
 * Runs table GET scripts against a local test server that is started once for the class and
 * stopped after it, and checks rows, paging, line aggregates and an input error. select puts a
 * _query item on the service and executes the table's script, ids joins one column across rows for
 * compact comparison, and queriesSince counts the requests the server recorded after a given
 * point.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query path through the engine: table scripts, EntitySearchCommand, GetObjectOperation and the
 * HTTP layer, against the QuickBooks Online stand-in.
 */
public class EngineTest {
  static qbo.QboStandIn server;

  @BeforeClass
  public static void start() throws Exception {
    server = StandIn.start();
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  /**
   * Runs a table's GET script with a _query item such as the statement builds.
   */
  static QueryResult[] select(ConnectionService service, String table, String... query) throws ApiException {
    QueryResult q = new QueryResult();
    q.setValue("Table", table);
    q.setValue("SelectColumns", "*");
    // Extra arguments come as name/value pairs; an odd count throws at query[i + 1].
    for (int i = 0; i < query.length; i += 2) q.setValue(query[i], query[i + 1]);
    // The query item is set on the service before the script runs.
    service.setItem("_query", q);
    return new ExecutableRequest(service, new QueryResult()).executeScript(service.getScript(table), "GET");
  }

  static String ids(QueryResult[] rows, String column) {
    StringBuilder ids = new StringBuilder();
    // The comma goes in only once the builder already holds a value, so there is none before the
    // first id.
    for (QueryResult row : rows) ids.append(ids.length() > 0 ? "," : "").append(row.getValue(column));
    return ids.toString();
  }

  private List<String> queriesSince(int before) {
    List<String> queries = server.queries();
    // Entries before index before belong to earlier calls, so only the tail is counted.
    return queries.subList(before, queries.size());
  }

  @Test
  public void customersComeBackWithTheirFields() throws Exception {
    QueryResult[] rows = select(new ConnectionService(StandIn.properties(server)), "Customers");
    assertEquals("1,2,3,4,5,6,7", ids(rows, "Id"));
    assertEquals("Quill & Lantern Books", rows[2].getValue("DisplayName"));
    assertEquals("Portland", rows[2].getValue("BillAddr_City"));
    assertEquals("United States Dollar", rows[2].getValue("CurrencyRef_Name"));
  }

  @Test
  public void customersArePagedAndLimited() throws Exception {
    ConnectionService service = new ConnectionService(StandIn.properties(server, "Pagesize", "2"));
    int before = server.queries().size();
    assertEquals("1,2,3,4,5,6,7", ids(select(service, "Customers"), "Id"));
    // Seven customers with a page size of 2 take four requests: 2 + 2 + 2 + 1 rows.
    assertEquals(4, queriesSince(before).size());
  }

  @Test
  public void invoicesCarryTheirLinesAsXml() throws Exception {
    QueryResult[] rows = select(new ConnectionService(StandIn.properties(server)), "Invoices");
    assertEquals("130,131,132", ids(rows, "Id"));
    String lines = rows[0].getValue("LineAggregate");
    // Splitting on "<Row>" yields one piece more than there are rows, so length 3 means two lines.
    assertTrue(lines, lines.startsWith("<LineAggregate>") && lines.contains("<Amount>500.00</Amount>") && lines.split("<Row>").length == 3);
  }

  @Test
  public void getObjectNamesItsLinesAndDescribesItsInputs() throws Exception {
    ConnectionService service = new ConnectionService(StandIn.properties(server));
    QueryResult in = new QueryResult();
    ExecutableRequest request = new ExecutableRequest(service, in);
    // Connection settings are copied into the input before the operation's own inputs are set on
    // it.
    QbConnectionSettings.populateConnectionProps(request, in);
    for (String[] v : new String[][] {{"entityname", "Invoice"}, {"query", "SELECT * FROM Invoice WHERE Id = '131'"}, {"pushonaggregate", "Line"}, {"linekey", "Line_Id"}}) in.setValue(v[0], v[1]);
    // With pushonaggregate Line and linekey Line_Id, each line of invoice 131 comes back as a row
    // with its id under qb:LineId.
    assertEquals("1,2", ids(request.executeQuery(new GetObjectOperation(), in), "qb:LineId"));
    // Every rsb:input tag in the operation's info text must be self-closed.
    for (String tag : new GetObjectOperation().getInfo().split("<")) assertTrue(tag, !tag.startsWith("rsb:input") || tag.trim().endsWith("/>"));
  }

  @Test
  public void mistakesTheCodeChecks() throws Exception {
    try {
      // An empty CompanyId is refused with a ProcessingException carrying this message.
      select(new ConnectionService(StandIn.properties(server, "CompanyId", "")), "Customers");
      fail();
    } catch (ProcessingException e) {
      assertEquals("The CompanyID must be specified in order to communicate with QuickBooks Online.", e.getMessage());
    }
  }
}
