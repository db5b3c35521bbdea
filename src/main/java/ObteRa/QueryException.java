package ObteRa;

/**
 * An error of running an SQL statement, with a numeric code (16: unknown function).
 */
public class QueryException extends ComponentException {
  public QueryException(int code, String message) {
    // The code is passed on unchanged to ComponentException.
    super(code, message);
  }
}
