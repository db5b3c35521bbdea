package ObteRa;

/**
 * A column of a fixed result set: name, size and java.sql.Types code.
 */
public class ColumnDefinition {
  public final String name;
  public final int size;
  public final int sqlType;

  public ColumnDefinition(String name, int size, int sqlType) {
    this.name = name;
    this.size = size;
    this.sqlType = sqlType;
  }
}
