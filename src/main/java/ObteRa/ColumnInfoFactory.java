package ObteRa;

import java.util.Arrays;
import java.util.Vector;

/**
 * Makes the column descriptions of a result.
 */
public class ColumnInfoFactory {
  /**
   * The flags (key, read-only, required) are not kept: results built here are read-only rows.
   */
  public static ColumnInfo create(String name, String dataType, int length, int precision, int scale, boolean key, boolean readOnly, boolean required) {
    // The int length widens to long in ColumnInfo.
    return new ColumnInfo(name, dataType, length, precision, scale);
  }

  /**
   * The options are not read; the list holds the same objects, in array order.
   */
  public static Vector<ColumnInfo> toColumnList(ColumnInfo[] columns, ColumnOptions options) {
    return new Vector<ColumnInfo>(Arrays.asList(columns));
  }
}
