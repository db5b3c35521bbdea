/*
 * Writes a QuickBooks Online object. It requires a company id on the connection and picks an add
 * or update action from the object type. It then fills the shared request with the table's columns
 * and runs that action with itself as the receiver, so addResult collects the returned rows.
 * Finally it reduces those rows to one and applies the changes.
 */
package ObteRa;

public class QuickBooksOnlineWriter extends EntityQueryHelper implements Describable, Operation
{

  public void execute(DataSource s) throws ApiException
  {
    String includeColumns = "";

    init(s);
    
    String action = "";

    ConnectionService service = (ConnectionService) s.getObject("language.service");
     
    QueryResult qr = service.getItem("_query");
    
    // The check happens before any request is built, so a missing company id sends nothing.
    if(StringUtils.isEmpty(service.getItem("_connection").getValue("companyid")))
      throw new OperationException("The CompanyID must be specified in order to communicate with QuickBooks Online.");

    String table = qr.getValue("Table");

    if(objectType.equals("IPPTransaction") || objectType.equals("IPPEntity"))
    {
      action = "qbippAddObject";
          
      includeColumns = "";
      fillProperties(s, this, table);
      includeColumns = buildColumnList(s, this, "*", table);
      request.setValue("includecolumns", includeColumns);
     }
    else if(objectType.equals("IPPLineItem"))
    {
      includeColumns = "";
      fillProperties(s, this, table);
      includeColumns = buildColumnList(s,this, "*", table);
      request.setValue("includecolumns", includeColumns);

      // An empty value in the entity's id input means a new line item is added. Otherwise the
      // update carries that id and clears billid.
      if(StringUtils.isEmpty(s.getStringValue(entityName + "id")))
      {
        action = "qbippAddObject";
      }
      else
      {   
        request.setValue("id", s.getStringValue(entityName + "id"));
        request.setValue("billid", "");
        action = "qbippUpdateObject";  
      }
    }
    
    // Any object type other than the three handled leaves the action empty and ends here.
    if(StringUtils.isEmpty(action))
    {
      throw new OperationException("The ObjectType must be IPPTransaction, IPPEntity, or IPPLineItem.");
    }

    // Rows are cleared so only rows from this run's addResult calls are kept.
    rows.clear();

    ((ExecutableRequest) s).execute(helper.resolveOperation(action), request, this);
    
    if(!StringUtils.isEmpty(lineKey))
    {
      lineKey = "qb:" + lineKey.toLowerCase();
      
      // Leaves one row: the last row with a non-empty lineKey value, otherwise the first row. For
      // example, [A empty, B set, C empty] ends as [B].
      for(int i=0;i<rows.size();i++)
      {
        if(!StringUtils.isEmpty(((QueryResult)rows.elementAt(i)).getValue(lineKey)))
        {
          if(i>0) { rows.removeElementAt(0);i--;}
          continue;
        }
  
        if(i > 0) {rows.removeElementAt(i);i--;}
      }
    }
    
    applyChanges(false);
  }

  public String getDocumentation()
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<rsb:info ");
    sb.append("                    desc='Searches for an entity in QuickBooks given an object type and entity name.'>");  

    sb.append("<input name='entityname'      desc='The name of the entity being searched for.' required='true' />");
    sb.append("<input name='objecttype'      desc='The type of object. For instance, IPPTransaction or IPPEntity.' value='IPPTransaction, IPPEntity, IPPLineItem' required='true' />");
    sb.append("<input name='conn'            desc='The connection property.' />");
    sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    
    sb.append("<output name='id'             desc='Id of the returned entity.' />");
    sb.append("<output name='*'              desc='Entities may be returned with many values.' />");

    sb.append("</rsb:info>");
    return sb.toString();
  }

  /**
   * Called back during the execute step above, once per returned row.
   */
  public void addResult(QueryResult qr) throws ApiException
  {
    rows.add(qr);
  }
}
