package ObteRa;

/**
 * A script element that cannot be read or run.
 */
public class ParseException extends ApiException {
  public ParseException(String code, String message, ParseContext context) {
    // Code and message pass to ApiException unchanged.
    super(code, message);
  }
}
