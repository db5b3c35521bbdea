package ObteRa;

/**
 * A WHERE condition: a Comparison, or a LogicalCondition joining two conditions.
 */
public abstract class Condition {
}
