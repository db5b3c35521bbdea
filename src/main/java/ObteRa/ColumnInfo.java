package ObteRa;

/**
 * A result column: its name and type.
 */
public class ColumnInfo extends ColumnType {
  public final String name;

  public ColumnInfo(String name, String dataType, long length, int precision, int scale) {
    // ColumnType holds the type fields; only the name is added here.
    super(dataType, length, precision, scale);
    this.name = name;
  }
}
