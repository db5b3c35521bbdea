package ObteRa;

/**
 * An item together with the identifier it was found by.
 */
public class BaseWrapper {
  /**
   * Both fields are fixed at construction.
   */
  public final Object identifier;
  public final Object item;

  public BaseWrapper(Object identifier, Object item) {
    this.identifier = identifier;
    this.item = item;
  }
}
