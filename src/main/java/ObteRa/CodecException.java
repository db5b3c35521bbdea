package ObteRa;

/**
 * An unchecked error while encoding or decoding a structure, with a numeric code.
 */
public class CodecException extends ComponentException {
  /**
   * code lets callers tell errors apart without reading the message.
   */
  public CodecException(int code, String message) {
    super(code, message);
  }
}
