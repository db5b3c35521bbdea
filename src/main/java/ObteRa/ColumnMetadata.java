package ObteRa;

/**
 * The name and type of one report column.
 */
public class ColumnMetadata {
  /**
   * Both fields are public and mutable, and stay null until set.
   */
  public String name;
  public String type;
}
