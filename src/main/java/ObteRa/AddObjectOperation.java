package ObteRa;

import java.util.Hashtable;

/**
 * Operation qbippAddObject: creates an entity or transaction from the property inputs (see
 * QboBase.buildXmlBody) and publishes the entity QuickBooks Online answers, one record per line item
 * when pushonaggregate names the line element.
 */
public class AddObjectOperation extends QboBase implements Operation {

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    HttpRequest conn = new HttpRequest(params.getRootNode());
    initClient(true);
    send(conn, "", buildXmlBody());
  }

  /**
   * The company's address on the production or the sandbox host.
   */
  protected String companyUrl() throws ApiException {
    String url = PRODUCTION_BASE_URL;
    if (StringUtils.toBoolean(params.getStringValue("usesandbox"), false))
      url = SANDBOX_BASE_URL;
    return url + "/v3/company/" + StringUtils.urlEncode(params.getStringValue("realmid"));
  }

  /**
   * Posts the entity with this body (for the given operation, "" to create) and publishes the answer.
   */
  protected void send(HttpRequest conn, String operation, String body) throws ApiException {
    String entityName = params.getStringValue("entityname");
    Hashtable<String, String> args = new Hashtable<String, String>();
    if (!StringUtils.isEmpty(operation))
      args.put("operation", operation);
    args.put("minorversion", "4");
    String xml = "<" + entityName + " xmlns=\"http://schema.intuit.com/finance/v3\">\r\n" + body + "</" + entityName + ">";
    String response = sendRequest(conn, "POST", companyUrl() + "/" + entityName.toLowerCase(), args, xml, "");

    QueryResponseParser parser = new QueryResponseParser(params);
    if (!StringUtils.isEmpty(params.getStringValue("pushonaggregate")))
      parser.setLineElement(params.getStringValue("pushonaggregate"));
    if (!StringUtils.isEmpty(params.getStringValue("linekey")))
      parser.setLineFilterElement(params.getStringValue("linekey"));
    parser.parseResponse("/IntuitResponse", entityName, response);
  }
}
