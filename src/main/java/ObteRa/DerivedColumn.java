package ObteRa;

/**
 * A selected expression rather than a column: COUNT(*).
 */
public class DerivedColumn extends SelectColumn {
  public DerivedColumn(String name, String alias) {
    // The name and alias are kept as for any SelectColumn.
    super(name, alias);
  }
}
