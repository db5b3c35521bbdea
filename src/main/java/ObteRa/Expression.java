package ObteRa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A script value such as "[ColumnValue1 | def()]": each part in brackets names a value of the
 * current item and pipes it through formatters; text outside brackets stays as it is. "name#"
 * gives the number of values of name, "name#2" its second value. The formatter def(x) gives x
 * (or "") for a name the item does not hold; the others (center, filename, or, stuff: see
 * FunctionEvaluator) take the value and their arguments, such as "[Name | center(9, '*')]".
 */
public class Expression {
  /** Follows a separator that stands outside quotes: the rest is plain text and whole quoted parts. */
  private static final String UNQUOTED = "(?=(?:[^'\"]|'[^']*'|\"[^\"]*\")*$)";
  private final String text;

  public Expression(String text) {
    this.text = text;
  }

  /**
   * An expression whose result is of this type; values are text (Str).
   */
  public Expression(String text, ValueType type) {
    // type is not kept; every value is evaluated as text.
    this(text);
  }

  public String getText() {
    return text;
  }

  public String evaluate(QueryResult item) throws ApiException {
    StringBuilder out = new StringBuilder();
    int pos = 0;
    // Brackets do not nest: a part ends at the first ] after its [. For example, "a[x]b" with x=1
    // gives "a1b".
    for (int open = text.indexOf('['); open >= 0; open = text.indexOf('[', pos)) {
      int close = text.indexOf(']', open);
      if (close < 0) throw new ApiException("rsb:expression", "The expression " + text + " lacks a closing ].");
      out.append(text, pos, open).append(evaluatePart(text.substring(open + 1, close), item));
      pos = close + 1;
    }
    return out.append(text.substring(pos)).toString();
  }

  private static String evaluatePart(String part, QueryResult item) throws ApiException {
    // A pipe inside quotes stays in its argument, as in center(5, '|').
    String[] pipes = part.split("\\|" + UNQUOTED);
    String name = pipes[0].trim();
    String value;
    boolean present;
    int hash = name.indexOf('#');
    // A trailing # gives the count, which always counts as present.
    if (hash == name.length() - 1) {
      value = "" + item.getCount(name.substring(0, hash));
      present = true;
    } else if (hash > 0) {
      // Indexes are 1-based in the text: name#2 reads index 1. An index out of range marks the
      // value absent, so def() can supply one.
      int index = StringUtils.toInt(name.substring(hash + 1)) - 1;
      value = item.getValue(name.substring(0, hash), index);
      present = index >= 0 && index < item.getCount(name.substring(0, hash));
    } else {
      // A plain name with several values is an error; use name# or name#n instead.
      if (item.getCount(name) > 1) throw MessageCatalog.formatError("rsb:expression", "Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value.");
      value = item.getValue(name);
      present = item.getCount(name) > 0;
    }
    for (int i = 1; i < pipes.length; i++) {
      String formatter = pipes[i].trim();
      // Arguments run from the first ( to the last ), so inner parentheses stay inside args.
      String args = formatter.contains("(") ? formatter.substring(formatter.indexOf('(') + 1, formatter.lastIndexOf(')')).trim() : "";
      formatter = formatter.replaceAll("\\(.*", "").trim();
      FunctionInfo function = FunctionEvaluator.findFunction(formatter.toUpperCase());
      // def is handled here, not as a function. Any other unknown name fails.
      if (!formatter.equals("def") && function == null) throw new ApiException("rsb:expression", "The formatter '" + formatter + "' is not known.");
      if (function != null) {
        // An absent value stops the chain at the first real formatter, and the check after the
        // loop then fails. A def must come earlier to cover a missing value.
        if (!present) break;
        List<String> values = new ArrayList<String>(Arrays.asList(value));
        // Commas inside quotes do not split arguments. Each argument is trimmed and loses one
        // leading and one trailing quote, so center(9, '*') passes value, "9", "*".
        for (String arg : args.isEmpty() ? new String[0] : args.split("," + UNQUOTED)) values.add(arg.trim().replaceAll("^['\"]|['\"]$", ""));
        try {
          value = function.formatter.evaluate(values.toArray(new String[0]));
        } catch (RuntimeException e) {
          throw new ApiException("rsb:expression", "The formatter '" + formatter + "' failed: " + e);
        }
        // A null result from a formatter becomes "".
        if (value == null) value = "";
      } else if (!present) value = args.replaceAll("^['\"]|['\"]$", "");
      // After any formatter or def the value counts as present.
      present = true;
    }
    if (!present) throw MessageCatalog.formatError("rsb:expression", "Trying to access the value of an attribute that does not exist.");
    return value;
  }
}
