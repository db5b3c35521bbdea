package ObteRa;

/**
 * Script command that updates an entity or transaction by its Id: the MERGE scripts of the tables
 * call it with the column values as inputs.
 */
public class EntityUpdateCommand extends EntityQueryHelper implements Describable, Operation {

  public void execute(DataSource s) throws ApiException {
    init(s);
    // The table name comes from the Table value of the connection's _query item.
    String table = ((ConnectionService) s.getObject("language.service")).getItem("_query").getValue("Table");
    fillProperties(s, this, table);
    request.setValue("includecolumns", buildColumnList(s, this, "*", table));
    // rows is emptied so that addResult gathers only the rows of this update.
    rows.clear();
    ((ExecutableRequest) s).execute(helper.resolveOperation("qbippUpdateObject"), request, this);
    applyChanges(false);
  }

  public void addResult(QueryResult row) {
    rows.add(row);
  }
}
