package ObteRa;

/**
 * An unchecked error with a numeric code.
 */
public class Asn1Exception extends RuntimeException {
  private final int code;

  public Asn1Exception(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * The error's message, or its class name when it has none.
   */
  public static String describe(Throwable t) {
    return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
  }
}
