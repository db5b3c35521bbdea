package ObteRa;

/**
 * An error of running an SQL statement, with a numeric code (16: unknown function).
 */
public class QueryException extends RuntimeException {
  private final int code;

  public QueryException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
