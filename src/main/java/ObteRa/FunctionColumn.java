package ObteRa;

import java.util.ArrayList;
import java.util.List;

/**
 * A selected function call, such as STUFF('abc', 2, 1, 'x'); its arguments are literal values.
 */
public class FunctionColumn extends SelectColumn {
  /**
   * FunctionEvaluator passes each argument's value as text.
   */
  public final List<Operand> args = new ArrayList<Operand>();

  public FunctionColumn(String name, String alias) {
    super(name, alias);
  }
}
