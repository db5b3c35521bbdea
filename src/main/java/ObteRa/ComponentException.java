package ObteRa;

/**
 * An unchecked error of a component, with a numeric code (0 when none is given).
 */
public class ComponentException extends RuntimeException {
  private final int code;

  public ComponentException(int code, String message) {
    super(message);
    this.code = code;
  }

  /**
   * Code 0 means that no specific code was given.
   */
  public ComponentException(String message) {
    this(0, message);
  }

  public int getCode() {
    return code;
  }
}
