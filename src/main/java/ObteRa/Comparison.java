package ObteRa;

/**
 * column operator operand, the operator in upper case: =, !=, <>, <, >, <=, >=, LIKE, BEGINSWITH,
 * CONTAINS, ENDSWITH, IN (with a ValueList), IS or IS NOT (with NULL).
 */
public class Comparison extends Condition {
  /**
   * Held as given; nothing here converts it to upper case.
   */
  public String operator;
  public SelectColumn column;
  public Operand operand;

  public Comparison(String operator, SelectColumn column, Operand operand) {
    this.operator = operator;
    this.column = column;
    this.operand = operand;
  }
}
