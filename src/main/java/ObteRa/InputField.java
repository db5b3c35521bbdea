package ObteRa;

/**
 * An input of an operation; a name ending in "#" takes several values.
 */
public class InputField {
  public final String name;

  public InputField(String name) {
    this.name = name;
  }
}
