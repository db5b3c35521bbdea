/*
 * Prepares and applies entity requests over a DataSource. init must run first: it binds the
 * connection, copies the root node into the context request and checks the entity name, object
 * type and line key settings. Each metadata method clears the shared rows vector, runs a metadata
 * query for one table and then reads the rows, so whatever rows held before is lost.
 * fillProperties turns the root node's values into property, type and value entries on the
 * request, and the column builders produce comma-separated column lists. applyChanges later copies
 * qb: fields from rows back onto the connection.
 */
package ObteRa;

import java.util.Hashtable;
import java.util.Vector;

public class EntityQueryHelper {
   protected static Hashtable cache = new Hashtable();

   protected static int maxPageSize = 500;

   /**
    * Shared working list: the metadata methods read it as column rows after their query, while
    * applyChanges reads it as result rows.
    */
   protected Vector rows;

   protected DataSource connection;

   protected QueryResult request;

   protected String entityName;

   protected String objectType;

   protected String defaultMarker;

   protected String collectionIdName;

   protected String lineKey;

   protected static OperationResolver helper = new OperationResolver();

   public EntityQueryHelper() {
      this.rows = new Vector();
      this.connection = null;
      this.request = null;
      this.entityName = "";
      this.objectType = "";
      this.defaultMarker = "";
      this.collectionIdName = "";
      this.lineKey = "";
   }

   protected void init(DataSource connection) throws ApiException {
      this.connection = connection;
      // request keeps this context node; init and fillProperties write their settings into it.
      this.request = connection.getContextNode();

      this.request.copyFrom(connection.getRootNode());


      this.entityName = connection.getStringValue("entityname");

      QbConnectionSettings.populateConnectionProps(connection, this.request);
      ((ExecutableRequest)connection).getEnvironment().getItem("_connection");

      if (StringUtils.isEmpty(this.entityName)) {
         throw new ProcessingException("The EntityName must be specified to perform a delete.");
      } else {
         this.objectType = connection.getStringValue("objecttype");
         this.lineKey = connection.getStringValue("linekey");

         // collectionidname falls back to LineId when the connection gives no value, and the
         // chosen name is written back to the request.
         if (!StringUtils.isEmpty(connection.getStringValue("collectionidname"))) {
            this.collectionIdName = connection.getStringValue("collectionidname");
         }
         else {
            this.collectionIdName = "LineId";
         }

         this.request.setValue("collectionidname", this.collectionIdName);

         // LineItem objects need a line key; other object types may leave it empty.
         if (StringUtils.isEmpty(this.lineKey) && this.objectType.equals("LineItem")) {
            throw new ProcessingException("LineKey must be specified if the ObjectType is LineItem.");
         }
      }
   }

   /**
    * Clears rows, runs a metadata query on parentTable through columnDescriber, then walks the
    * rows that query left in this.rows; if it adds none, no property is written. It reads
    * this.connection, so init must have run first.
    */
   protected void fillProperties(DataSource connection, Describable columnDescriber, String parentTable) throws ApiException {
      ((ExecutableRequest)connection).getEnvironment();
      this.rows.clear();
      QueryResult subRequest = connection.getContextNode();
      subRequest.setValue("query:table", parentTable);
      subRequest.setValue("sysresults", "TRUE");
      subRequest.setValue("connectionobject", QbConnectionSettings.getConnectionObject(this.connection));
      ((ExecutableRequest)this.connection).execute(new MetadataOperation(), subRequest, columnDescriber);
      QueryResult parent = connection.getRootNode();
      // A single empty name stands for no aggregate columns, so the match in the loop never fires
      // for a non-empty column name.
      String[] aggCols = new String[]{""};

      if (!StringUtils.isEmpty(connection.getStringValue("aggregatecolumns"))) {
         aggCols = StringUtils.split(connection.getStringValue("aggregatecolumns"), ",");
      }

      for (int j = 0; j < this.rows.size(); j++) {
         QueryResult row = (QueryResult)this.rows.get(j);
         String columnName = row.getValue("columnname");
         Boolean isReadOnly = StringUtils.toBoolean(row.getValue("isreadonly"), false);
         String valueType = row.getValue("other:datasourcedatatype");
         // The name used to read values from the root node is the column name with every #
         // removed.
         String dataName = StringUtils.replaceAll(columnName, "#", "");

         // Writable columns with values on the root node are sent once per value; read-only
         // columns are skipped here and in the branch below.
         if (parent.getCount(dataName) != 0 && !isReadOnly.booleanValue()) {
            for (int i = 0; i < parent.getCount(dataName); i++) {
               String value;
               String property = dataName;

               // Of the key columns only the Id column is sent.
               if (StringUtils.toBoolean(row.getValue("iskey"), false)) {
                  property = row.getValue("other:selectname");

                  if (!property.equalsIgnoreCase("Id")) {
                     continue;
                  }
               }

               for (int k = 0; k < aggCols.length; k++) {
                  if (aggCols[k].equals(dataName)) {
                     // Once set, valueType stays "aggregate" for the remaining values of this column.
                     valueType = "aggregate";
                  }
               }

               value = parent.getValue(dataName, i);

               if (StringUtils.toBoolean(row.getValue("islist"), false)) {
                  // List columns get a 1-based suffix per value, so the second value of Lines is
                  // sent as Lines#2.
                  property = property + "#" + (i + 1);
               }

               // For every value, name, type and value are written together in this order,
               // whichever branch sets the value.
               this.request.setValue("property#", property);
               this.request.setValue("propertytype#", valueType);

               if (valueType.equals("date")) {
                  value = this.formatDate(value);
                  this.request.setValue("propertyvalue#", value);
               }
               else if (valueType.equals("datetime")) {
                  value = this.formatDateTime(value);
                  this.request.setValue("propertyvalue#", value);
               }
               else if (valueType.equals("aggregate")) {
                  // Aggregate values may arrive wrapped in an element named after the property;
                  // the wrapper is stripped out here.
                  //
                  if (value.toLowerCase().startsWith("<" + property.toLowerCase() + ">") && value.toLowerCase().endsWith("</" + property.toLowerCase() + ">")) {
                     // For property Lines and value <Lines>x</Lines>, the cut starts at 5 + 2 = 7,
                     // just past the opening tag, and ends at the length minus 5 + 3 = 8, just
                     // before the closing tag, leaving x. The check ignores case but the cut uses
                     // the property's length.
                     value = value.substring(property.length() + 2, value.length() - property.length() - 3);
                  }
                  this.request.setValue("propertyvalue#", value);
               }
               else {
                  this.request.setValue("propertyvalue#", value);
               }
            }
         }
         else if (!StringUtils.isEmpty(this.lineKey) && dataName.equals(this.lineKey) && !StringUtils.isEmpty(connection.getStringValue(this.entityName + "id")) && !StringUtils.isEmpty(connection.getStringValue(this.collectionIdName)) && !isReadOnly.booleanValue()) {
            // Reached when the column has no values on the root node; if it is the line key and
            // both ids are set, the entity id and line id are sent as guid properties, the line
            // key as entry #1. The id setting is entityName plus id, so entity Invoice reads
            // Invoiceid.
            String id = connection.getStringValue(this.entityName + "id");
            String lineKeyValue = connection.getStringValue(this.collectionIdName);
            this.request.setValue("id", id);
            this.request.setValue("property#", "Id");
            this.request.setValue("propertytype#", "guid");
            this.request.setValue("propertyvalue#", id);
            this.request.setValue("property#", this.lineKey + "#1");
            this.request.setValue("propertytype#", "guid");
            this.request.setValue("propertyvalue#", lineKeyValue);
         }
      }
   }

   /**
    * Returns the columns of tableName named in the comma-separated cols, or all of them when cols
    * contains *, in metadata order rather than request order; matching ignores case. Aggregate
    * expansion below runs further metadata queries, so rows ends up holding the last child table's
    * metadata.
    */
   protected String buildColumnList(DataSource connection, Describable columnDescriber, String cols, String tableName) throws ApiException {
      StringBuilder columns = new StringBuilder();
      String[] columnNames = StringUtils.split(cols, ",");
      ((ExecutableRequest)connection).getEnvironment().getItem("_connection");
      Vector selectedColumns = new Vector();

      for (int j = 0; j < columnNames.length; j++) {
         selectedColumns.add(columnNames[j].toLowerCase());
      }

      this.rows.clear();
      QueryResult subRequest = connection.getContextNode();
      subRequest.setValue("query:table", tableName);
      subRequest.setValue("sysresults", "TRUE");
      subRequest.setValue("connectionobject", QbConnectionSettings.getConnectionObject(this.connection));
      ((ExecutableRequest)this.connection).execute(new MetadataOperation(), subRequest, columnDescriber);

      for (int i = 0; i < this.rows.size(); i++) {
         String colName = "";
         QueryResult row = (QueryResult)this.rows.get(i);

         if (selectedColumns.contains(row.getValue("columnname").toLowerCase()) || selectedColumns.contains("*")) {
            colName = row.getValue("columnname");
            String datatype = row.getValue("other:datasourcedatatype");

            // attr columns turn the last underscore into a dot, so A_B_C becomes A_B.C.
            if (datatype.equals("attr")) {
               String leftPart = colName.substring(0, colName.lastIndexOf("_"));
               String rightPart = colName.substring(colName.lastIndexOf("_") + 1, colName.length());
               colName = leftPart + "." + rightPart;
            }
            else if (row.getValue("columnname").equals(this.collectionIdName) && !selectedColumns.contains(this.lineKey.toLowerCase())) {
               // Adding the line key to the selection means a line key column listed after this
               // one in the metadata is also included.
               selectedColumns.add(this.lineKey.toLowerCase());
            }
            else if (row.getValue("columnname").equals(this.entityName + "Id") && !selectedColumns.contains("id")) {
               // The entity id column, such as InvoiceId for entity Invoice, is emitted as Id when
               // id was not asked for directly.
               colName = "Id";
            }
         }

         // Unselected columns leave colName empty and are skipped; the first kept name gets no
         // leading comma.
         if (!colName.equals("")) {
            if (columns.length() == 0) {
               columns.append(colName);
            }
            else {
               columns.append("," + colName);
            }
         }
      }

      if (!StringUtils.isEmpty(connection.getStringValue("aggregatecolumns"))) {
         String[] aggCols = StringUtils.split(connection.getStringValue("aggregatecolumns"), ",");
         String[] childTables = StringUtils.split(connection.getStringValue("childtables"), ",");

         for (int i = 0; i < aggCols.length; i++) {
            // Only whole names after a comma are found, so an aggregate listed first is not
            // expanded. Aggregate i pairs with childtables entry i, if there is one.
            int pos = (columns.toString() + ",").indexOf("," + aggCols[i] + ",");

            // Example: for columns Id,Name,Lines with aggregate Lines and child table Items,
            // searching Id,Name,Lines, for ,Lines, gives pos 7, so the five characters from 8 are
            // replaced by the list columns of Items.
            if (pos > -1 && i < childTables.length) {
               // buildListColumns clears this.rows, so the parent table's metadata rows are gone
               // after this call.
               String aggColumns = this.buildListColumns(connection, columnDescriber, childTables[i]);
               columns.delete(pos + 1, pos + 1 + aggCols[i].length());
               columns.insert(pos + 1, aggColumns);
            }
         }
      }

      return columns.toString();
   }

   /**
    * Runs a metadata query on tableName and returns its list columns, those with islist true,
    * comma-separated in metadata order; the result is empty when no column is a list.
    */
   protected String buildListColumns(DataSource connection, Describable columnDescriber, String tableName) throws ApiException {
      StringBuilder columns = new StringBuilder();
      this.rows.clear();
      QueryResult subRequest = connection.getContextNode();
      subRequest.setValue("query:table", tableName);
      subRequest.setValue("sysresults", "TRUE");
      subRequest.setValue("connectionobject", QbConnectionSettings.getConnectionObject(this.connection));
      ((ExecutableRequest)this.connection).execute(new MetadataOperation(), subRequest, columnDescriber);

      for (int i = 0; i < this.rows.size(); i++) {
         String colName = "";
         QueryResult row = (QueryResult)this.rows.get(i);
         Boolean isList = StringUtils.toBoolean(row.getValue("islist"), false);

         if (isList) {
            colName = row.getValue("columnname");
         }

         if (!colName.equals("")) {
            if (columns.length() == 0) {
               columns.append(colName);
            }
            else {
               columns.append("," + colName);
            }
         }
      }

      return columns.toString();
   }

   /**
    * Walks this.rows as result rows and, for each row that passes the strict check, copies its qb:
    * attributes onto the connection and commits. commitChanges runs once per accepted row, even
    * for a row with no qb: fields.
    */
   public void applyChanges(boolean strict) throws ApiException {
      for (int i = 0; i < this.rows.size(); i++) {
         QueryResult row = (QueryResult)this.rows.get(i);

         // Only apply changes for QB records if we're not using strict mode, 
         // or we are and the LineKey is empty, or the line IDs match.
         //
         if (!strict || 
               StringUtils.isEmpty(this.lineKey) || 
               StringUtils.isEmpty(row.getValue(this.lineKey)) || 
               StringUtils.isEmpty(this.connection.getStringValue(this.collectionIdName)) || 
               row.getValue(this.lineKey).equals(this.connection.getStringValue(this.collectionIdName))) {
            Vector fields = row.getAttributeNames("qb:*");

            if (fields.size() > 0) {
               for (int j = 0; j < fields.size(); j++) {
                  String field = (String)fields.elementAt(j);

                  // Field names ending in Aggregate keep every value; for example, values <a/> and
                  // <b/> become <a/><b/>.
                  if (field.endsWith("Aggregate")) {
                     String aggValue = "";

                     // All values of an aggregate field are joined with no separator.
                     for (int k = 0; k < row.getCount(field); k++) {
                        aggValue += row.getValue(field, k);
                     }

                     // substring(3) drops the qb: prefix, so qb:LinesAggregate is stored as
                     // LinesAggregate.
                     this.connection.setStringValue(field.substring(3), aggValue);
                  }
                  else {
                     // The id field is also stored under the entity id setting, such as Invoiceid
                     // for entity Invoice, besides its own name without the prefix.
                     if (field.toLowerCase().equals("qb:id")) {
                        this.connection.setStringValue(this.entityName + "id", row.getValue(field, 0));
                     }

                     this.connection.setStringValue(field.substring(3), row.getValue(field, 0));
                  }
               }
            }
            else if (this.entityName.equals("Entitlement")) {
               // A row with no qb: fields is added to the metadata node's entries, but only for
               // the Entitlement entity.
               this.connection.getMetadataNode().getEntries().add(row);
            }

            this.connection.commitChanges();
         }
      }
   }

   protected String formatDate(String value) throws ApiException {
      String datePattern = "yyyy-MM-dd";
      value = DateFormatter.parse(value).format(datePattern);
      return value;
   }

   protected String formatDateTime(String value) throws ApiException {
      // Date and time in ISO style with a zone suffix. A value without a zone is read in the local
      // zone.
      String datePattern = "yyyy-MM-dd'T'HH:mm:sszzz";
      value = DateFormatter.parse(value).format(datePattern);
      return value;
   }
}
