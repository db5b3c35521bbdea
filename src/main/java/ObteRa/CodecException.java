package ObteRa;

/**
 * An unchecked error while encoding or decoding a structure, with a numeric code.
 */
public class CodecException extends RuntimeException {
  private final int code;

  public CodecException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
