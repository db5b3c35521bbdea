/*
 * Holds the operands of an IN list by reference, in the caller's order, and hands them out by
 * index.
 */
package ObteRa;

import java.util.List;

/**
 * The values of IN (...).
 */
public class ValueList extends Operand {
  private final List<Operand> items;

  public ValueList(List<Operand> items) {
    super("", false);
    this.items = items;
  }

  public int count() {
    return items.size();
  }

  public Operand get(int index) {
    return items.get(index);
  }
}
