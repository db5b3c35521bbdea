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
}
