package ObteRa;

/**
 * An error raised by an operation, a command or the request context: a short code and the message.
 */
public class ApiException extends Exception {
  private final String code;

  public ApiException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
