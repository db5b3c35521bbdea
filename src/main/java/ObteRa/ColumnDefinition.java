package ObteRa;

/**
 * A column of a fixed result set: name and java.sql.Types code (the size is not kept).
 */
public class ColumnDefinition {
  public final String name;
  public final int sqlType;

  /**
   * The parameter order is name, size, type; the size is discarded.
   */
  public ColumnDefinition(String name, int size, int sqlType) {
    this.name = name;
    this.sqlType = sqlType;
  }
}
