/*
 * Holds one parsed statement, fixed when built and returned by getStatement.
 */
package ObteRa;

/**
 * A statement read by SqlParser.
 */
public class ParsedQuery {
  private final SqlStatement statement;

  public ParsedQuery(SqlStatement statement) {
    this.statement = statement;
  }

  public SqlStatement getStatement() {
    return statement;
  }
}
