package ObteRa;

import java.util.Hashtable;

/**
 * Operation qbippUpdateObject: reads the entity with the input id, merges the property inputs into
 * it (see QboBase.buildSelectXml) and sends it back as an update.
 */
public class UpdateObjectOperation extends AddObjectOperation {
  private final String operation;

  public UpdateObjectOperation() {
    this("update");
  }

  protected UpdateObjectOperation(String operation) {
    this.operation = operation;
  }

  public void execute(DataSource params) throws ApiException {
    this.params = params;
    HttpRequest conn = new HttpRequest(params.getRootNode());
    initClient(true);
    String entityName = params.getStringValue("entityname");
    Hashtable<String, String> args = new Hashtable<String, String>();
    args.put("minorversion", "4");
    String current = sendRequest(conn, "GET", companyUrl() + "/" + entityName.toLowerCase() + "/" + StringUtils.urlEncode(params.getStringValue("id")), args, "", "");
    ReportParser parser = new ReportParser(params);
    parser.addNode("", entityName, current);
    send(conn, operation, buildSelectXml(parser));
  }

  public String getInfo() {
    return "<rsb:info desc='Updates the " + operation + "d object in QuickBooks Online.'>" + NAMESPACE_DECLARATION + AUTH_INPUTS
        + REALM_INPUTS + CONNECTION_INPUTS + QUERY_INPUTS
        + "<input name='entityname' desc='The name of the object in QuickBooks. Casing does matter.' required='true'/>"
        + "<input name='id' desc='The Id of the object.' required='true'/>"
        + "<output name='*' desc='The fields of the object.'/></rsb:info>";
  }
}
