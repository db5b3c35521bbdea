package ObteRa;

/**
 * An unchecked error with a numeric code.
 */
public class Asn1Exception extends ComponentException {
  public Asn1Exception(int code, String message) {
    super(code, message);
  }

  /**
   * Wraps an error from below (such as an IOException) with its description and code 0.
   */
  public Asn1Exception(Throwable cause) {
    this(0, describe(cause));
    initCause(cause);
  }

  /**
   * The message of an error, or its class name when it has none.
   */
  public static String describe(Throwable e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
  }
}
