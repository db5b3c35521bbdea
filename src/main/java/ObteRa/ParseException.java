package ObteRa;

/**
 * A script element that cannot be read or run, with the context where it stands.
 */
public class ParseException extends ApiException {
  private final ParseContext context;

  public ParseException(String code, String message, ParseContext context) {
    super(code, message);
    this.context = context;
  }

  public ParseContext getContext() {
    return context;
  }
}
