package ObteRa;

import java.util.Arrays;

/**
 * The base of the formatters. A formatter of a piped value overrides evaluate(input, args); one that
 * takes all its values as arguments (as SQL functions do) overrides evaluate(args).
 */
public class FormatterBase implements Formatter {
  /**
   * Hands the first value to evaluate(input, args) and the others as its arguments.
   */
  public String evaluate(String[] args) throws ApiException {
    // Giving no values at all is an error. For example, ["abc", "2"] calls evaluate("abc", ["2"]).
    if (args.length == 0) throw new ApiException(StringUtils.nameOf(this), "You must provide a value.");
    return evaluate(args[0], Arrays.copyOfRange(args, 1, args.length));
  }

  public String evaluate(String input, String[] args) throws ApiException {
    // This is reached only when a subclass overrides neither evaluate.
    throw new ApiException(StringUtils.nameOf(this), "The formatter " + StringUtils.nameOf(this) + " is not implemented.");
  }
}
