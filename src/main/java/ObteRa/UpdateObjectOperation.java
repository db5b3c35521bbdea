package ObteRa;

import java.util.Hashtable;

/**
 * Operation qbippUpdateObject: reads the entity with the input id, merges the property inputs into
 * it (see QboBase.buildSelectXml) and sends it back as an update.
 */
public class UpdateObjectOperation extends AddObjectOperation {
  private final String operation;

  public UpdateObjectOperation() {
    // The default sends "update"; subclasses pass another operation name for send.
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
    // The entity is read first so that buildSelectXml merges the inputs into its current fields;
    // the entity name goes into the path in lowercase.
    String current = sendRequest(conn, "GET", companyUrl() + "/" + entityName.toLowerCase() + "/" + StringUtils.urlEncode(params.getStringValue("id")), args, "", "");
    ReportParser parser = new ReportParser(params);
    parser.addNode("", entityName, current);
    send(conn, operation, buildSelectXml(parser));
  }
}
