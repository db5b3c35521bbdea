package ObteRa;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Evaluates a selected function call. The functions are the formatters, by their upper-case names;
 * script expressions pipe values through the same formatters.
 */
public class FunctionEvaluator {
  private static final Map<String, FunctionInfo> FUNCTIONS = new LinkedHashMap<String, FunctionInfo>();
  static {
    for (Formatter f : new Formatter[] {new CenterFunction(), new FileNameFunction(), new OrFunction(), new StuffFunction()}) {
      // Functions are keyed by nameOf in upper case. Every result is typed as a string of size
      // 2000.
      FUNCTIONS.put(StringUtils.nameOf(f).toUpperCase(), new FunctionInfo(f, new ColumnType("string", 2000, 0, 0)));
    }
  }

  private final FunctionColumn column;

  public FunctionEvaluator(FunctionColumn column) {
    this.column = column;
  }

  /**
   * The function of this upper-case name, or null.
   */
  public static FunctionInfo findFunction(String upperName) {
    return FUNCTIONS.get(upperName);
  }

  /**
   * The value of the call; the caller has found the function (findFunction).
   */
  public Object evaluate() throws QueryException {
    // The name is upper-cased, so lookup ignores case.
    FunctionInfo function = findFunction(column.name.toUpperCase());
    String[] args = new String[column.args.size()];
    // Operands are passed as their literal text values.
    for (int i = 0; i < args.length; i++) args[i] = column.args.get(i).value;
    try {
      return function.formatter.evaluate(args);
    } catch (ApiException e) {
      // Formatter errors become code 0 with their message kept. Runtime failures name the
      // function.
      throw new QueryException(0, e.getMessage());
    } catch (RuntimeException e) {
      throw new QueryException(0, "The function " + column.name.toUpperCase() + " failed: " + e);
    }
  }
}
