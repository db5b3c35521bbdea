/*
 * Builds a paged query for the requested object type from the query settings, connection settings
 * and input row, sends it through the connection, and collects the returned rows. execute calls
 * init on the connection before reading anything else, and it chooses the operation and the
 * columns, the id fields, the start position and the page size. buildQuery assembles the query
 * text. The connection calls addResult back with each row, and those rows are stored in the shared
 * rows collection. While exactly one row comes back carrying a next-page override, execute
 * rebuilds the query from that page and runs it again, then calls applyChanges.
 */
package ObteRa;

/**
 * Searches for an entity in QuickBooks given an object type and entity name.
 */
public class EntitySearchCommand extends EntityQueryHelper implements Describable, Operation
{
   /**
    * Fails with a ProcessingException when no company ID is set or when the object type is not one
    * of the three handled types.
    */
   public void execute( DataSource connection )
      throws ApiException
   {
      init(connection);
      QueryResult input = connection.getRootNode();

      ConnectionService languageService = (ConnectionService)
         connection.getObject("language.service");
      QueryResult queryItem = languageService.getItem("_query");
      QueryResult connectionItem = languageService.getItem("_connection");

      if ( StringUtils.isEmpty(connectionItem.getValue("companyid")) == true )
      {
         throw new ProcessingException("The CompanyID must be specified in "
                                       +"order to communicate with QuickBooks Online.");
      }

      queryItem.getValue("Table");

      String querycolumns = queryItem.getValue("SelectColumns");
      String op = ""; // the operation to perform on the service

      // Only these three types set op, so any other type leaves it empty and reaches the throw
      // below.
      if (objectType.equals("IPPTransaction") ||
         objectType.equals("IPPEntity") ||
         objectType.equals("IPPLineItem"))
      {
         String columnList = buildColumnList(connection, this, connection.getMetadataNode().getValue("includecolumns"), queryItem.getValue("Table"));
         request.setValue("includecolumns", columnList);

         // Choose which columns the service returns.
         String selectColumns;
         // For example, "*" on an IPPTransaction without includelineitems gives "*", while "*"
         // with childtables set or on IPPLineItem gives "*,Line.*". A named list is taken from
         // columnList with underscores turned into dots, so "Line_Amount" becomes "Line.Amount".
         if (querycolumns.equals("*") &&
            StringUtils.toBoolean(connectionItem.getValue("includelineitems"), false)==false &&
            (objectType.equals("IPPTransaction") || objectType.equals("IPPEntity")) )
         {
            selectColumns = "*";
         }
         else if (querycolumns.equals("*") &&
            (StringUtils.isEmpty(connection.getStringValue("childtables")) == false || objectType.equals("IPPLineItem")))
         {
            selectColumns = "*,Line.*";
         }
         else
         {
            // a column list was specifically requested, so query
            // just those columns.
            selectColumns = columnList.replace("_",".");
         }

         request.setValue("selectcolumns", selectColumns );
         op = "qbippGetObject";

         // pass the id under the name the object type expects
         //
         if ( !StringUtils.isEmpty(input.getValue("id")) )
         {
            if (objectType.equals("IPPTransaction"))
            {
               request.setValue("transactionid", input.getValue("id"));
            }
            else if (objectType.equals("IPPEntity"))
            {
               request.setValue("objectid", input.getValue("id"));
            }
         }
         else if ( !StringUtils.isEmpty(input.getValue(entityName+"Id")) )
         {
            // With no plain id, the id is read from the entityName+"Id" column and sent under the
            // key that parenttype selects. A line item also sends "id|collectionId" when a
            // collection id is present.
            String id = input.getValue(entityName+"Id");
            if (input.getValue("parenttype").equals("IPPEntity"))
            {
               request.setValue("objectid", id);
            }
            else if (input.getValue("parenttype").equals("IPPTransaction"))
            {
               request.setValue("transactionid", id);
            }

            if (objectType.equals("IPPLineItem"))
            {
               if (!StringUtils.isEmpty(input.getValue(collectionIdName)))
                  request.setValue("Id", id+"|"+input.getValue(collectionIdName));
               else
                  request.setValue("Id", id);
            }
         }
      }

      if (StringUtils.isEmpty(op))
         throw new ProcessingException("The object type must be KnownList, KnownTransaction, LineItem, " +
                                       "List, or Transaction.");

      int limit = 0;
      if ( !StringUtils.isEmpty(queryItem.getValue("limit")) )
         limit = StringUtils.toInt(queryItem.getValue("limit"));

      String where = queryItem.getValue("QBOWhere");
      String qboSelect = queryItem.getValue("QBOSelect");
      String select = StringUtils.isEmpty(qboSelect) ? "*" : qboSelect;
      // A line-item table's rows are its lines, so its query asks for the line element whatever
      // columns are named; a COUNT(*) of it asks for the lines to count.
      String lineElement = connection.getStringValue("pushonaggregate");
      // Wrapping select in ", " matches whole names only, so "Amount" with lineElement "Line"
      // becomes "Amount, Line", "COUNT(*)" becomes "Id, Line", and a select that already lists
      // Line is left as is.
      if (objectType.equals("IPPLineItem") && !select.equals("*") && !StringUtils.isEmpty(lineElement)
         && !(", " + select + ", ").contains(", " + lineElement + ", "))
         select = (select.equals("COUNT(*)") ? "Id" : select) + ", " + lineElement;
      String order = queryItem.getValue("QBOOrderBy");
      // STARTPOSITION counts from 1: the first row after the ones the offset skips.
      int offset = 1;
      int rows = 0;
      int page = limit;

      if ( !StringUtils.isEmpty(queryItem.getValue("offset")) )
      {
         // An offset of 10 gives STARTPOSITION 11, and any negative offset is clamped to 1. With a
         // limit of 5, the limit sent is then 16.
         offset = StringUtils.toInt(queryItem.getValue("offset")) + 1;
         if( offset < 1 )
            offset = 1;
      }

      // the limit sent with the request includes the offset
      if( limit > 0 )
         limit += offset;
      else
         limit = 0;

      // use the configured page size if it is smaller than the default
      rows = maxPageSize;
      if ( !StringUtils.isEmpty(connectionItem.getValue("pagesize")) )
      {
         int altpage = StringUtils.toInt(connectionItem.getValue("pagesize"));
         if (altpage > 0 && altpage < maxPageSize)
         {
            rows = altpage;
         }
      }
      // page still holds the original limit, so a pagesize of 200 with a limit of 50 gives 50 rows
      // per request. A pagesize that is zero, negative or not below maxPageSize is ignored.
      if (rows > page && page > 0)
         rows = page;  // don't get more than asked for

      // honor a provided 'start' value to start retrieving values
      // from somewhere besides the first page.
      if ( !StringUtils.isEmpty(input.getValue("rows@next")) )
         offset = StringUtils.toInt(input.getValue("rows@next"));

      // offset may have been replaced by rows@next, but the limit computed earlier still uses the
      // query's own offset.
      String query = buildQuery( select, where, order, offset, rows );

      request.setValue( "query", query );
      request.setValue( "limit", ""+limit );
      request.setValue( "chunksize", ""+rows );
      request.setValue( "page", ""+offset );

      // Clearing the rows first means the loop below counts only the results of this request.
      this.rows.clear();
      ((ExecutableRequest)connection).execute( helper.resolveOperation(op), request, this );

      // a single result carrying "nextpageoverride" asks for the query
      // to be repeated from that page
      //
      while ( this.rows.size() == 1 && !StringUtils.isEmpty(((QueryResult)this.rows.elementAt(0)).getValue("qb:nextpageoverride")) )
      {
         // A page of 0 ends the loop, and the limit and chunksize values set earlier are reused
         // for every repeated request.
         page = StringUtils.toInt(((QueryResult)this.rows.elementAt(0)).getValue("qb:nextpageoverride"));
         if ( page == 0 )
            break;
          query = buildQuery( select, where, order, page, rows );

          request.setValue( "query", query );
          request.setValue( "page", ""+page );

          // removes the prior query results and runs it again using the
          // new page offset
          this.rows.clear();
          ((ExecutableRequest)connection).execute( helper.resolveOperation(op), request, this );
      }

      // The line key is prefixed with "qb:" and lowercased before applyChanges runs.
      if( !StringUtils.isEmpty(lineKey) )
         lineKey = "qb:"+lineKey.toLowerCase();

      applyChanges(true);
   }

   /**
    * For example, columns "*", where "Active = true", no sort, page 11 and size 50 give "SELECT *
    * FROM <entityName> WHERE Active = true STARTPOSITION 11 MAXRESULTS 50". The where and sort
    * text are inserted unchanged.
    */
   private String buildQuery(String columns, String where, String sort, int page, int size)
   {
      String query = "SELECT "+columns+" FROM "+entityName;
      if( !StringUtils.isEmpty(where) )
         query += " WHERE "+where;
      if( !StringUtils.isEmpty(sort) )
         query += " ORDERBY "+sort;
      query += " STARTPOSITION "+page;
      query += " MAXRESULTS "+size;
      return query;
   }

   public String getXmlDescription()
   {
      // Returns the operation's description as XML, which lists its inputs and outputs.
      StringBuffer desc = new StringBuffer();

      desc.append( "<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>" );
      desc.append( "<input name='entityname'      desc='The name of the entity being searched for.' required='true' />");
      desc.append( "<input name='objecttype'      desc='The type of object. For instance, IPPTransaction or IPPEntity.' value='IPPTransaction, IPPEntity, IPPLineItem' required='true' />");
      desc.append( "<input name='id'              desc='The Id of the object if performing a get operation.' />" );
      desc.append( "<input name='linekey'         desc='The line item key if the object type requires it.' />");
      desc.append( "<input name='querytype'       desc='The type of query to use. Required if the object type is List or Transaction.' />");
      desc.append( "<input name='conn'            desc='The connection property.' />" );
      desc.append( "<input name='*'               desc='Inputs may vary for various operations.' />" );

      desc.append( "<output name='id'             desc='Id of the returned entity.' />" );
      desc.append( "<output name='*'              desc='Entities may be returned with many values.' />" );

      desc.append( "</rsb:info>" );

      return desc.toString();
   }

   /**
    * execute passes this object to the connection as the receiver, so each returned row lands here
    * before the override check and applyChanges.
    */
   public void addResult(QueryResult aRow) throws ApiException
   {
      this.rows.add( aRow );
   }
}
