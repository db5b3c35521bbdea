/*
 * Turns parsed SQL into QuickBooks Online query clauses and checks the text that comes out. A
 * static list of column rows, in the shape a table script yields, tells QboQueryFunctions which
 * columns can be filtered, sorted, renamed or used only in some editions. Each test parses a
 * statement with SqlParser and wraps it in a FunctionContext with those rows and any parameters.
 * It then asks for one named function, such as QBOWhere, QBOSelect, QBOOrderBy, Table, limit or
 * offset. Refusals arrive as ApiException with fixed messages.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;

/**
 * The QuickBooks Online query clauses made from parsed SQL, with column rows as a table script gives them.
 */
public class QboQueryFunctionsTest {
  private static final List<QueryResult> COLUMNS = new ArrayList<QueryResult>();

  static {
    // Id carries both the whereclause and orderby flags, so it is a key column that may be
    // filtered and sorted. LineId below is a key without whereclause, which QBOWhere drops or
    // refuses.
    column("Id", "iskey", "true", "other:selectname", "Id", "other:whereclause", "true", "other:orderby", "true");
    column("LineId", "iskey", "true", "other:selectname", "Line.Id");
    column("DisplayName", "other:whereclause", "true", "other:orderby", "true");
    column("Balance", "other:whereclause", "true", "other:datasourcedatatype", "decimal");
    column("Active", "other:whereclause", "true", "other:datasourcedatatype", "boolean");
    column("TxnDate", "other:whereclause", "true", "other:datasourcedatatype", "date");
    column("MetaData_CreateTime", "other:whereclause", "true", "other:datasourcedatatype", "datetime", "other:filtername", "MetaData.CreateTime");
    column("BillAddr_City", "other:selectname", "BillAddr.City");
    column("Line_Aggregate", "other:whereclause", "true", "other:datasourcedatatype", "aggregate");
    column("Notes");
    // The countrycode pair replaces the default us,ca,uk that column sets first, so us is left
    // out. QBOWhere then refuses TaxCode with the U.S. edition message, and QBOSelect leaves it
    // out of its list.
    column("TaxCode", "other:countrycode", "ca,uk", "other:whereclause", "true", "other:orderby", "true");
  }

  /**
   * Attributes come as name/value pairs, so an odd count throws on attributes[i + 1]. Selectname
   * falls back to the column name only when no pair gave one, because an unset value reads as
   * empty.
   */
  private static void column(String name, String... attributes) {
    QueryResult row = new QueryResult();
    row.setValue("columnname", name);
    row.setValue("other:countrycode", "us,ca,uk");
    for (int i = 0; i < attributes.length; i += 2) row.setValue(attributes[i], attributes[i + 1]);
    if (row.getValue("other:selectname").isEmpty()) row.setValue("other:selectname", name);
    COLUMNS.add(row);
  }

  private static String resolve(String function, String sql, TypedValue... parameters) throws Exception {
    FunctionContext context = new FunctionContext(SqlParser.parse(sql), COLUMNS, Arrays.asList(parameters));
    return new QboQueryFunctions().resolve(function, context);
  }

  private static String where(String condition) throws Exception {
    return resolve("QBOWhere", "SELECT * FROM Customers WHERE " + condition);
  }

  @Test
  public void whereWritesEachComparisonInOrder() throws Exception {
    // Traced through: the doubled quote in O''Hara becomes a backslash escape, and 10 is quoted as
    // '10'. TRUE becomes unquoted lowercase true, the brackets around Id are dropped, and the ?
    // takes the parameter 5. 10:00 at -08:00 is written in UTC as 18:00Z.
    assertEquals("DisplayName = 'O\\'Hara' AND Balance >= '10' AND Active = true AND Id IN ('5','7')"
        + " AND MetaData.CreateTime > '2024-01-01T18:00:00Z' AND DisplayName LIKE 'Maple%'",
        resolve("QBOWhere", "SELECT * FROM Customers WHERE DisplayName = 'O''Hara' AND Balance >= 10 AND Active = TRUE"
            + " AND [Id] IN (?, '7') AND MetaData_CreateTime > '2024-01-01T10:00:00-08:00' AND DisplayName LIKE 'Maple%'",
            new TypedValue("@1", 5)));
    // A key column that cannot be filtered is left out; the rest stays.
    assertEquals("Balance != '0'", where("LineId = 3 AND Balance <> 0"));
  }

  @Test
  public void startsEndsAndContainsBecomeLikeWithWildcardsInsideQuotes() throws Exception {
    assertEquals("DisplayName LIKE 'Map%'", where("DisplayName BEGINSWITH 'Map'"));
    assertEquals("DisplayName LIKE '%it\\'s'", where("DisplayName ENDSWITH 'it''s'"));
    assertEquals("DisplayName LIKE '%Ridge%'", where("DisplayName CONTAINS 'Ridge'"));
  }

  @Test
  public void orIsWrittenAsOrAfterItsLeftSide() throws Exception {
    assertEquals("DisplayName = 'a' OR Balance > '1'", where("DisplayName = 'a' OR Balance > 1"));
    // The parentheses are not written back; the grouped AND comes first and OR follows it.
    assertEquals("Active = false AND DisplayName = 'b' OR Balance < '2'", where("(Active = FALSE AND DisplayName = 'b') OR Balance < 2"));
  }

  @Test
  public void dateKeepsItsDayInAnyZone() throws Exception {
    TimeZone zone = TimeZone.getDefault();
    try {
      // A date-only value must keep its day even when the default zone is far from UTC. The
      // finally block restores the zone so later tests see the original default.
      TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
      assertEquals("TxnDate = '2024-02-05'", where("TxnDate = '2024-02-05'"));
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void selectOrderAndPagingClauses() throws Exception {
    String sql = "SELECT Id, DisplayName AS Name, BillAddr_City, TaxCode FROM Customers ORDER BY Name DESC, Id LIMIT 5 OFFSET 10";
    assertEquals("Id, DisplayName, BillAddr, BillAddr.City", resolve("QBOSelect", sql));
    // Name is the alias of DisplayName, so ORDER BY keeps the alias while QBOSelect writes the
    // underlying field. Id, given no direction, gets ASC.
    assertEquals("Name DESC, Id ASC", resolve("QBOOrderBy", sql));
    assertEquals("Customers|Id,DisplayName,BillAddr_City,TaxCode|5|10", resolve("Table", sql) + "|" + resolve("SelectColumns", sql)
        + "|" + resolve("limit", sql) + "|" + resolve("offset", sql));
    assertEquals("COUNT(*)", resolve("QBOSelect", "SELECT COUNT(*) AS n FROM Customers"));
    assertEquals("*|||", resolve("QBOSelect", "SELECT * FROM Customers") + "|" + resolve("QBOOrderBy", "SELECT * FROM Customers")
        + "|" + resolve("limit", "SELECT * FROM Customers") + "|" + resolve("QBOWhere", "SELECT * FROM Customers"));
  }

  @Test
  public void columnsThatCannotBeUsedAreRefused() throws Exception {
    String[][] cases = {
        {"QBOWhere", "WHERE Notes = 'x'", "The column Notes cannot be used in the WHERE clause."},
        {"QBOWhere", "WHERE TaxCode = 'x'", "The column TaxCode is not available for use in the U.S. edition of QuickBooks Online."},
        {"QBOWhere", "WHERE Line_Aggregate = 'x'", "The Line.Aggregate may not be used as criteria in the SELECT statement."},
        {"QBOWhere", "WHERE LineId = 3 OR Balance > 1", "A key column that cannot be used in the WHERE clause cannot be joined with OR."},
        {"QBOOrderBy", "ORDER BY Notes", "The column Notes cannot be used in the ORDER BY clause."},
        {"QBOOrderBy", "ORDER BY CustomerRef_Name", "QuickBooks will not allow reference name columns to be used in the ORDER BY statement."}};
    // fail(c[1]) names the case that did not throw. CustomerRef_Name is not in COLUMNS, yet it is
    // still refused by the reference-name rule.
    for (String[] c : cases) {
      try {
        resolve(c[0], "SELECT * FROM Customers " + c[1]);
        fail(c[1]);
      } catch (ApiException e) {
        assertEquals(c[2], e.getMessage());
      }
    }
  }
}
