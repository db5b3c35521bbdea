package ObteRa;

/**
 * An unchecked error of a component, with a numeric code.
 */
public class ComponentException extends RuntimeException {
  private final int code;

  public ComponentException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
