package ObteRa;

/**
 * Publishes one record per column of the table named by the input query:table, as its script
 * describes them (columnname, iskey, isreadonly, islist, other:datasourcedatatype, ...).
 */
public class MetadataOperation implements Operation {
  public void execute(DataSource params) throws ApiException {
    ConnectionService service = (ConnectionService) params.getObject("language.service");
    for (QueryResult column : service.getScript(params.getStringValue("query:table")).getColumns()) {
      // One metadata node is refilled for each column. commitChanges publishes it before the next
      // column overwrites it, and a script with no columns publishes nothing.
      params.getMetadataNode().copyFrom(column);
      params.commitChanges();
    }
  }
}
