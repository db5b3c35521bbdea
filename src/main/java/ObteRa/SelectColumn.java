package ObteRa;

/**
 * A column named in a statement; alias is the name of its result column, the column name when the
 * statement gives none.
 */
public class SelectColumn {
  public String name;
  public String alias;

  public SelectColumn(String name, String alias) {
    this.name = name;
    // A null alias falls back to the name, so alias is null only when name is.
    this.alias = alias == null ? name : alias;
  }
}
