package ObteRa;

/**
 * The type of a result column: its data type name (string, int, ...), length, precision and scale.
 */
public class ColumnType {
  public final String dataType;
  /**
   * A long, so lengths beyond the int range can be held.
   */
  public final long length;
  public final int precision;
  public final int scale;

  public ColumnType(String dataType, long length, int precision, int scale) {
    this.dataType = dataType;
    this.length = length;
    this.precision = precision;
    this.scale = scale;
  }
}
