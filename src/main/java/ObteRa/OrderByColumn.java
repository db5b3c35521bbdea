/*
 * One ORDER BY item: a column name and its sort direction.
 */
package ObteRa;

public class OrderByColumn {
  public String name;
  public SortDirection direction;

  public OrderByColumn(String name, SortDirection direction) {
    this.name = name;
    this.direction = direction;
  }
}
