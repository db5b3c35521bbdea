package ObteRa;

import java.time.LocalDate;
import java.util.Hashtable;
import org.w3c.dom.Element;

/**
 * qbSearchDeletedEntities and qbSearchDeletedTransactions: asks the change data endpoint for the
 * objects of type querytype changed since startmodifieddate (30 days back when it is not set) and
 * publishes each one deleted no later than endmodifieddate: its Id as listid (entities) or txnid
 * (transactions), its type and the time it was deleted.
 */
public class SearchDeletedOperation extends QboBase implements Operation {
  private final String idName;

  public SearchDeletedOperation(String idName) {
    this.idName = idName;
  }

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    initClient(true);
    String type = params.getStringValue("querytype");
    String since = params.getStringValue("startmodifieddate");
    String end = params.getStringValue("endmodifieddate");
    // Without startmodifieddate, asks for changes since 30 days before today's local date.
    DateFormatter from = DateFormatter.parse(StringUtils.isEmpty(since) ? LocalDate.now().minusDays(30).toString() : since);
    // end is normalised to yyyy-MM-dd so that comparing it as text with the first ten characters
    // of LastUpdatedTime orders by day, with end's whole day included.
    if (!StringUtils.isEmpty(end)) end = DateFormatter.parse(end).format("yyyy-MM-dd");
    String url = StringUtils.toBoolean(params.getStringValue("usesandbox"), false) ? SANDBOX_BASE_URL : PRODUCTION_BASE_URL;
    url += "/v3/company/" + StringUtils.urlEncode(params.getStringValue("realmid")) + "/cdc";
    Hashtable<String, String> args = new Hashtable<String, String>();
    args.put("entities", AuthHeaderBuilder.percentEncode(type));
    args.put("changedSince", AuthHeaderBuilder.percentEncode(from.format("yyyy-MM-dd'T'HH:mm:ssXXX")));
    XmlReader reader = new XmlReader();
    reader.setXml(sendRequest(new HttpRequest(params.getRootNode()), "GET", url, args, params.getStringValue("qbedition"), ""));
    for (Element e : reader.findElements("/IntuitResponse/CDCResponse/QueryResponse/" + type)) {
      String time = text(e, "LastUpdatedTime");
      // Skips entries whose status is not Deleted and those deleted after end.
      if (!e.getAttribute("status").equals("Deleted") || !StringUtils.isEmpty(end) && time.substring(0, 10).compareTo(end) > 0) continue;
      params.setStringValue(idName, text(e, "Id"));
      params.setStringValue("type", type);
      params.setStringValue("timedeleted", time);
      // Each commit publishes one row; the next entry overwrites the same values.
      params.commitChanges();
    }
  }

  private static String text(Element e, String name) {
    // Matches the element in any namespace and takes the first match; gives "" when there is none.
    return e.getElementsByTagNameNS("*", name).getLength() > 0 ? e.getElementsByTagNameNS("*", name).item(0).getTextContent() : "";
  }
}
