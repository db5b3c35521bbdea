package ObteRa;

/**
 * An error of a service call, with a numeric code.
 */
public class ServiceException extends Exception {
  private final int code;

  public ServiceException(int code, String message) {
    super(message);
    // The code is fixed here and returned unchanged by getCode.
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
