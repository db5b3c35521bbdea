package ObteRa;

/**
 * A function SQL can call: the formatter that computes it and the type of its result.
 */
public class FunctionInfo {
  final Formatter formatter;
  private final ColumnType returnType;

  FunctionInfo(Formatter formatter, ColumnType returnType) {
    this.formatter = formatter;
    this.returnType = returnType;
  }

  public ColumnType getReturnType() {
    return returnType;
  }
}
