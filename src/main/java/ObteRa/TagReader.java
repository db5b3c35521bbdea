package ObteRa;

/**
 * Reads the values of a statement's text one by one: words split at white space, a [bracketed]
 * expression being one value.
 */
public class TagReader {
  private final String text;
  private int pos;

  public TagReader(String text) {
    this.text = text;
  }

  /**
   * The next value; an error at the end of the text.
   */
  public String readValue() throws ApiException {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    // Trailing white space is skipped first, so "a " yields "a" and then this error.
    if (pos >= text.length()) throw new ApiException("rsb:query", "A value is missing at the end of '" + text + "'.");
    int start = pos;
    if (text.charAt(pos) == '[') {
      // The first ] closes the value, so brackets do not nest.
      int close = text.indexOf(']', pos);
      if (close < 0) throw new ApiException("rsb:query", "The [ at " + start + " in '" + text + "' is not closed.");
      pos = close + 1;
    }
    while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) pos++;
    return text.substring(start, pos);
  }

  /**
   * The value of the expression in the context; an error in it is a QueryException.
   */
  public static String evaluate(Expression expression, QueryResult context) {
    try {
      return expression.evaluate(context);
    } catch (ApiException e) {
      // Only the message carries over into the unchecked QueryException.
      throw new QueryException(0, e.getMessage());
    }
  }
}
