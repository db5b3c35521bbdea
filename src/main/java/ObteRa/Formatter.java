package ObteRa;

/**
 * A formatter of script expressions ("[name | center(7)]") and a function of SQL
 * ("SELECT STUFF('abc', 2, 1, 'x')"): args[0] is the value piped in or the first argument.
 */
public interface Formatter {
  String evaluate(String[] args) throws ApiException;
}
