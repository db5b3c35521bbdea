/*
 * Answers a select that names no table by evaluating each function column once and returning a
 * single-row result. Columns that are not FunctionColumn instances are skipped, and a statement
 * with a table is left alone here.
 */
package ObteRa;

import java.util.Vector;

public class ColumnSelectFunction
  extends QueryHandler
{
  @Override
  public void execute(ExecutionContext context, ParsedQuery query, Object[] args)
    throws QueryException
  {
    // only statements without a table are answered here
    if ((query.getStatement().tableName == null) || (query.getStatement().tableName.length() == 0))
    {
      ColumnInfo[] columnInfos = new ColumnInfo[query.getStatement().columns.size()];
      Vector rows = new Vector();
      Vector row = new Vector();
      int count = 0;
      for (SelectColumn column : query.getStatement().columns) {
        if ((column instanceof FunctionColumn))
        {
          FunctionColumn functionColumn = (FunctionColumn)column;
          FunctionEvaluator evaluator = new FunctionEvaluator(functionColumn);
          // The lookup uses the upper-cased name, and an unknown function aborts the query with
          // code 16 before anything is written.
          FunctionInfo function = FunctionEvaluator.findFunction(column.name.toUpperCase());
          if (function == null) {
            throw new QueryException(16, ErrorMessages.unknownFunction(column.name.toUpperCase()));
          }
          ColumnType type = function.getReturnType();
          columnInfos[(count++)] = ColumnInfoFactory.create(column.alias, type.dataType, (int)type.length, type.precision, type.scale, false, false, false);
          row.add(evaluator.evaluate());
        }
      }
      rows.add(row);
      // columnInfos was sized for every column but filled only for function columns, so it is
      // trimmed to count; three columns with two functions give length 2.
      Vector columnList = ColumnInfoFactory.toColumnList(java.util.Arrays.copyOf(columnInfos, count), (ColumnOptions)null);
      ResultSetData result = new ResultSetData(columnList, rows);
      writeResult(context, result, (short)0, false);
    }
  }
}
