/*
 * Joins two conditions with AND or OR to form a node in a condition tree. Its fields are public
 * and can be changed.
 */
package ObteRa;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalCondition extends Condition {
  public enum Operator { And, Or }

  public Operator operator;
  public Condition left;
  public Condition right;

  public LogicalCondition(Operator operator, Condition left, Condition right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }
}
