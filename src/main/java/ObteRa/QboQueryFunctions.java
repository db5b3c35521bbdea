/*
 * Adds three query functions that render the select list, the WHERE text and the ORDER BY text of
 * a QuickBooks Online query from the parsed SQL statement held in a FunctionContext. resolve tries
 * these first and hands any name that yields an empty string, unknown names included, to the base
 * class. Each builder finds column metadata rows in context.columnInfo by a case-insensitive match
 * on ColumnName and reads their other:* values to rename columns and to allow or refuse them. The
 * countrycode property, which defaults to US, turns on a check that drops or rejects columns whose
 * other:countrycode lacks "us".
 */
package ObteRa;

import java.util.List;
import java.util.Vector;

public class QboQueryFunctions extends  QueryFunctions {

    /**
     * Names these functions answer to; resolveQboClause compares them ignoring case.
     */
    public static String ORDER_BY_FUNCTION = "QBOOrderBy";
    public static String WHERE_FUNCTION = "QBOWhere";
    public static String SELECT_FUNCTION = "QBOSelect";

    /**
     * Cached table name; the empty string means it has not been read yet, so only the first
     * resolve calls context.getTable.
     */
    private String tableName = "";

    @Override
    public List<String> getFunctionNames() {
        // Adds to the list the base class returns, so the three names follow every base name.
        List<String> names = super.getFunctionNames();
        names.add(ORDER_BY_FUNCTION);
        names.add(WHERE_FUNCTION);
        names.add(SELECT_FUNCTION);
        return names;
    }

    @Override
    public String resolve(String functionName, FunctionContext context) throws ApiException {
        String result = resolveQboClause(functionName, context);

        // Unknown names and QBO functions that produce no text, such as QBOWhere on a query
        // without WHERE, both fall through to super.resolve.
        if (result == null || result.length() <= 0) {
            result = super.resolve(functionName, context);
        }

        return result;
    }

    private String resolveQboClause(String functionName, FunctionContext context) throws ApiException {
        try {
            // This runs before the name is checked, so a failure to read the table raises an
            // ApiException with code "500" for any function name, QBO or not.
            if (tableName.equals("")) {
                tableName = context.getTable(true).getValue("tablename");
            }
        } catch (Exception e) {
            throw new ApiException("500", StringUtils.getErrorMessage(e));
        }

        // ORDER BY text without the keyword, e.g. "Name ASC"; empty when the statement has no sort
        // list.
        if (functionName.equalsIgnoreCase(ORDER_BY_FUNCTION)) {
            String countryCode = context.properties.getProperty("countrycode");
            // A missing or empty countrycode counts as US, which turns on the U.S. edition checks
            // in the builders.
            if (StringUtils.isEmpty(countryCode)) {
                countryCode = "US";
            }
            StringBuilder buffer = new StringBuilder();
            if (context.query.getStatement().orderBy != null) {
                appendOrderBy(buffer, context.query.getStatement().orderBy, context.columnInfo, countryCode);
            }
            return buffer.toString();
        }
        // WHERE text without the keyword; the statement's columns are passed so that aliases used
        // in the condition map back to real column names.
        if (functionName.equalsIgnoreCase(WHERE_FUNCTION)) {
            String countryCode = context.properties.getProperty("countrycode");
            if (StringUtils.isEmpty(countryCode)) {
                countryCode = "US";
            }
            List<QueryResult> queryInfo = context.columnInfo;
            StringBuilder buffer = new StringBuilder();
            if (context.query.getStatement().where != null) {
                appendWhereClause(context.query.getStatement().where, buffer, context.parameters, queryInfo, context.query.getStatement().columns, countryCode);
            }
            return buffer.toString();
        }
        if (functionName.equalsIgnoreCase(SELECT_FUNCTION)) {
            String countryCode = context.properties.getProperty("countrycode");
            if (StringUtils.isEmpty(countryCode)) {
                countryCode = "US";
            }
            List<QueryResult> queryInfo = context.columnInfo;
            StringBuilder buffer = new StringBuilder();
            // The base SelectColumns function supplies the comma-separated column list, which is
            // then rewritten into field paths.
            String cols = super.resolve("SelectColumns", context);
            // An empty list leaves the buffer empty, so resolve then hands QBOSelect to the base
            // class.
            if (cols.length() > 0) {
                appendSelectColumns(buffer, StringUtils.split(cols, ","), queryInfo, countryCode);
            }
            return buffer.toString();
        }

        return "";
    }

    /**
     * Writes a comma-separated select list into buffer, or just "*" when any column is "*". Each
     * name is replaced by its metadata select name, split on underscores and dots, and every
     * prefix of the path is added once in first-seen order; e.g. the select name CustomerRef_value
     * adds "CustomerRef" and then "CustomerRef.value".
     */
    private static void appendSelectColumns(StringBuilder buffer, String[] cols, List<QueryResult> queryInfo, String countryCode)
            throws ApiException
    {
        // Used as an ordered set: insertion order is kept and contains() rejects repeats, so a
        // parent shared by several columns is listed once.
        Vector colsToSelect = new Vector();
        for(String col : cols) {
            // A "*" ends the method at once, so any columns listed before or after it are ignored.
            if (col.equals("*")) {
                buffer.delete(0, buffer.length());	// Erase what we have so far
                buffer.append("*");
                return;
            } else {
                // A column with no metadata row keeps its name as written.
                String filtername = col;
                for(QueryResult info : queryInfo) {

                    String columnName = info.getValue("ColumnName");
                    // The first row whose ColumnName matches ignoring case decides the name; later
                    // rows are not checked.
                    if (columnName.toLowerCase().equals(col.toLowerCase())) {
                        filtername = info.getValue("other:selectname");
                        // In the US edition such a column is dropped without error: its empty name
                        // splits into a single empty field, which the check below skips.
                        if (countryCode.toLowerCase().equals("us") &&
                                !info.getValue("other:countrycode").toLowerCase().contains("us") ) {
                            filtername = "";
                        }
                        break;
                    }
                }

                // QBO can have column values that are objects
                // get the higher level column names in addition to the lowest level columns
                String[] fieldPath = filtername.replace("_", ".").split("\\.");
                // Prefix i joins the first i parts with dots, so parts [A, B, C] give A, A.B and
                // A.B.C.
                for (int i=0; i<fieldPath.length; i++) {
                    String field = "";
                    if (i > 0) {
                        for (int j=0; j<i; j++) {
                            field += fieldPath[j] + ".";
                        }
                    }
                    field += fieldPath[i];
                    if (!field.equals("") && !colsToSelect.contains(field)) {
                        colsToSelect.add(field);
                    }
                }
            }
        }

        // Joins the paths with ", "; the length check keeps a separator off the front.
        for (int i=0; i<colsToSelect.size(); i++) {
            String colName = (String) colsToSelect.elementAt(i);
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(colName);
        }
    }

    /**
     * Builds "Col ASC, Other DESC" from the sort list, each column under its select name (or with
     * underscores turned into dots when it has none), and then checks each sorted column against
     * the metadata.
     */
    private static void appendOrderBy(StringBuilder buffer, List<OrderByColumn> orderby, List<QueryResult> queryInfo, String countryCode)
            throws ApiException
    {
        // Lowercased sort names as written, kept for the metadata pass that follows; the renamed
        // select names are not what gets checked.
        Vector validNames = new Vector();
        for (OrderByColumn order : orderby) {
            String colName = order.name;
            // These suffix checks look at the name as written, before any renaming.
            if (colName.endsWith("Aggregate")) {
                throw new ApiException("Error", "It is not possible to order by an aggregate column.");
            } else if (colName.endsWith("Ref_Name")) {
                // QuickBooks will not allow reference name columns to be used in the ORDER BY statement.
                throw new ApiException("Error", "QuickBooks will not allow reference name columns to be used in the ORDER BY statement.");
            }

            // Remember valid orderby columns for later check
            validNames.add(colName.toLowerCase());

            for (QueryResult info : queryInfo) {
                if (info.getValue("ColumnName").equalsIgnoreCase(colName) && !StringUtils.isEmpty(info.getValue("other:selectname"))) {
                    colName = info.getValue("other:selectname");
                    break;
                }
            }
            colName = colName.replace("_", ".");
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            // Any direction other than Asc, null included, is written as DESC.
            if (order.direction == SortDirection.Asc) {
                buffer.append(colName + " ASC");
            } else {
                buffer.append(colName + " DESC");
            }
        }

        // Validation runs after the text is built, so a refused column throws and no text reaches
        // the caller; sort columns with no metadata row pass unchecked.
        for(QueryResult info : queryInfo) {
            if (validNames.contains(info.getValue("ColumnName").toLowerCase())) {
                // other:orderby must read as true, with false as the fallback value passed to
                // toBoolean.
                if (!StringUtils.toBoolean(info.getValue("other:orderby"), false)) {
                    throw new ApiException("Error", "The column " + info.getValue("ColumnName") + " cannot be used in the ORDER BY clause.");
                }
                if (countryCode.toLowerCase().equals("us") &&
                        !info.getValue("other:countrycode").toLowerCase().contains("us") ) {
                    throw new ApiException("Error", "The column " + info.getValue("ColumnName") +
                            " is not available for use in the U.S. edition of QuickBooks Online.");
                }
            }
        }
    }

    /**
     * Backslashes are escaped before quotes; the other order would double the backslash just added
     * for each quote. O'Brien becomes O\'Brien and a\b becomes a\\b.
     */
    public static String escape(String input) {
        return input.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Renders a condition tree into builder, recursing through AND/OR nodes and writing each leaf
     * as "column OP value". A leaf can write nothing, which the logical branch below handles.
     */
    private static void appendWhereClause(Condition clause, StringBuilder builder, List<TypedValue> params,
                                          List<QueryResult> queryInfo, List<SelectColumn> aliases, String countryCode)
            throws ApiException
    {
        // Anything that is not a LogicalCondition is treated as a Comparison leaf.
        if (!(clause instanceof LogicalCondition)) {
            Comparison simple = (Comparison)clause;
            // The operator is upper-cased first, so "like" and "LIKE" map alike; IS becomes = and
            // IS NOT becomes !=.
            String oper = simple.operator.toUpperCase();
            String theOper = "";

            // Map the SQL operator to the QuickBooks Online query operator
            if (oper.equals("=") || oper.equals("IS"))
                theOper = "=";
            else if (oper.equals(">="))
                theOper = ">=";
            else if (oper.equals("<>") || oper.equals("!=") || oper.equals("IS NOT"))
                theOper = "!=";
            else if (oper.equals("<="))
                theOper = "<=";
            else if (oper.equals("<"))
                theOper = "<";
            else if (oper.equals(">"))
                theOper = ">";
            else if (oper.equals("LIKE"))
                theOper = "LIKE";
            else if (oper.equals("BEGINSWITH"))
                theOper = "StartsWith";
            else if (oper.equals("CONTAINS"))
                theOper = "Contains";
            else if (oper.equals("ENDSWITH"))
                theOper = "EndsWith";
            else if (oper.equals("IN"))
                theOper = "IN";

            // Alias name
            String column = simple.column.name;
            // Non-derived select columns are compared by alias ignoring case; the loop does not
            // stop at a match, so the last matching alias sets the column.
            for(SelectColumn alias : aliases) {
                if (alias instanceof DerivedColumn)
                    continue;
                if (alias.alias.toLowerCase().equals(column.toLowerCase()))
                    column = alias.name;
            }

            // Resolve the filter name of the column and check that it may be used in the WHERE clause
            String datasourcedatatype = "";
            for(QueryResult info : queryInfo) {
                if (info.getValue("ColumnName") != null && info.getValue("ColumnName").equalsIgnoreCase(column)) {
                    // Key columns switch to their select name; other columns use their filter name
                    // when one is set, else the metadata column name.
                    column = info.getValue("columnname");
                    boolean isKey = StringUtils.toBoolean(info.getValue("iskey"), false);
                    if (StringUtils.toBoolean(info.getValue("iskey"), false))
                        column = info.getValue("other:selectname");
                    else if (!StringUtils.isEmpty(info.getValue("other:filtername")))
                        column = info.getValue("other:filtername");
                    // The data source type picks the value formatting below; it is lowercased only
                    // when non-empty.
                    datasourcedatatype = info.getValue("other:datasourcedatatype");
                    // other:whereclause must read as true for the column to be filtered.
                    if (!StringUtils.toBoolean(info.getValue("other:whereclause"), false)) {
                        // Key columns that cannot be filtered are left out of the WHERE clause instead of raising an error.
                        if (isKey) {
                            // The empty output makes an enclosing AND keep only its other side; an
                            // enclosing OR refuses it.
                            return;
                        } else {
                            throw new ApiException("Error", "The column " + info.getValue("ColumnName") + " cannot be used in the WHERE clause.");
                        }
                    }
                    if (countryCode.toLowerCase().equals("us") &&
                            !info.getValue("other:countrycode").toLowerCase().contains("us")) {
                        throw new ApiException("Error", "The column " + info.getValue("ColumnName") +
                                " is not available for use in the U.S. edition of QuickBooks Online.");
                    }
                    if (datasourcedatatype != null && datasourcedatatype.length() > 0) {
                        datasourcedatatype = datasourcedatatype.toLowerCase();
                    }
                    // Only the first matching row is used; a column with no row keeps its name and
                    // gets string formatting.
                    break;
                }
            }

            // Final column name
            column = column.replace("_", ".");

            Vector<String> values = new Vector<String>();

            // IN values come from the ValueList operand; parameter references resolve through
            // Parameters.find, and one that finds no value or a null value is skipped.
            if (theOper.equals("IN")) {
                ValueList inParams = (ValueList)simple.operand;
                for(int i = 0; i < inParams.count(); i++) {
                    if (inParams.get(i).isParameter() && params != null) {
                        TypedValue p = Parameters.find(params, inParams.get(i).value);
                        if (p != null && p.value != null) {
                            values.add(p.value + "");
                        }
                    } else {
                        values.add(inParams.get(i).value + "");
                    }
                }
            } else {
                // Other operators use a single value: the parameter's value when it resolves to
                // non-null, otherwise the operand text as written.
                values.add(simple.operand.value);

                if (simple.operand.isParameter() && params != null) {
                    TypedValue p = Parameters.find(params, simple.operand.value);
                    if (p != null && p.value != null) {
                        values.set(0, p.value + "");
                    }
                }
            }

            // Wildcards go on the value before it is escaped and quoted
            if (theOper.equals("EndsWith")) {
                // Prepend % unless the value already starts with a wildcard
                if (!values.elementAt(0).startsWith("%") && !values.elementAt(0).startsWith("*"))
                    values.set(0, "%" + values.elementAt(0));
                theOper = "LIKE";
            } else if (theOper.equals("StartsWith")) {
                // Make sure we have % as the end
                if (!values.elementAt(0).endsWith("%") && !values.elementAt(0).endsWith("*"))
                    values.set(0, values.elementAt(0) + "%");
                theOper = "LIKE";
            } else if (theOper.equals("Contains")) {
                // Add % to each end of the value that lacks a wildcard
                if (!values.elementAt(0).startsWith("%") && !values.elementAt(0).startsWith("*"))
                    values.set(0, "%" + values.elementAt(0));
                if (!values.elementAt(0).endsWith("%") && !values.elementAt(0).endsWith("*"))
                    values.set(0, values.elementAt(0) + "%");
                // For example CONTAINS acme becomes LIKE with %acme%, while *acme* keeps its
                // asterisks and gets no % added.
                theOper = "LIKE";
            }

            // Smart format values
            for(int i = 0; i < values.size(); i++) {
                // Every value is formatted, each IN entry included; the % wildcards survive
                // because escape changes only backslashes and quotes.
                if (datasourcedatatype.equals("datetime")) {
                    // Datetimes are shifted to UTC and written as date, T and time to the second,
                    // followed by Z.
                    DateFormatter dt = DateFormatter.parse(values.elementAt(i)).toUtc();
                    values.set(i, dt.format("yyyy-MM-dd'T'HH:mm:ss") + "Z");
                } else if (datasourcedatatype.equals("date")) {
                    DateFormatter dt = DateFormatter.parse(values.elementAt(i));
                    values.set(i, dt.format("yyyy-MM-dd"));
                } else if (datasourcedatatype.equals("boolean")) {
                    // Booleans are normalized to true or false and, unlike every other type, left
                    // unquoted.
                    boolean b = StringUtils.toBoolean(values.elementAt(i), false);
                    values.set(i, b ? "true" : "false");
                } else {
                    values.set(i, escape(values.elementAt(i)));
                }

                if (!datasourcedatatype.equals("boolean")) {
                    // Aggregate-typed columns cannot be used as criteria; the check runs per
                    // value, after formatting.
                    if (datasourcedatatype.equals("aggregate")) {
                        throw new ApiException("Error", "The " + column + " may not be used as criteria in the SELECT statement.");
                    }

                    // Wrap in single quotes
                    values.set(i, "'" + values.elementAt(i) + "'");
                }
            }

            // Build final clause
            if (theOper.equals("IN")) {
                // IN values are joined with commas and no spaces, e.g. Id IN ('1','2'); other
                // operators use only the first value, e.g. Name = 'O\'Brien'.
                builder.append(column + " " + theOper + " (");
                for(int i = 0; i < values.size(); i++) {
                    if (i > 0)
                        builder.append(",");
                    builder.append(values.elementAt(i));
                }
                builder.append(")");
            } else {
                builder.append(column + " " + theOper + " " + values.elementAt(0));
            }
        } else {
            LogicalCondition bclause = (LogicalCondition)clause;
            String oper = "";
            switch (bclause.operator) {
                case And:
                    oper = "AND";
                    break;
                case Or:
                    oper = "OR";
                    break;
            }

            // Each side renders into its own builder, so an empty side is known before anything
            // reaches the caller's builder.
            StringBuilder leftSql = new StringBuilder();
            appendWhereClause(bclause.left, leftSql, params, queryInfo, aliases, countryCode);

            StringBuilder rightSql = new StringBuilder();
            appendWhereClause(bclause.right, rightSql, params, queryInfo, aliases, countryCode);

            // With both sides present the result is "left OP right"; with both sides empty under
            // AND nothing is written, so the enclosing node sees an empty side in turn.
            if (rightSql.length() > 0 && leftSql.length() > 0) {
                builder.append(leftSql.toString() + " " + oper + " " + rightSql.toString());
            } else if (oper.equals("OR")) {
                // Leaving out one side of an OR would narrow or widen the rows it asks for.
                throw new ApiException("Error", "A key column that cannot be used in the WHERE clause cannot be joined with OR.");
            } else if (rightSql.length() > 0) {
                builder.append(rightSql);
            } else if (leftSql.length() > 0) {
                builder.append(leftSql);
            }
        }
    }

}
