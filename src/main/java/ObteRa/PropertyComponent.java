package ObteRa;

/**
 * A component whose properties can also be read and set by name: config("Name") gives the value,
 * config("Name=value") sets it. Text goes out in the charset set with setCharset.
 * Errors go to error(code, message) before they are thrown.
 */
public class PropertyComponent {
  /**
   * Null until setCharset is called.
   */
  protected TextEncoding textEncoding;

  /**
   * owner: the object the component works for.
   */
  public PropertyComponent(Object owner) {
  }

  public void setCharset(String name) {
    textEncoding = new TextEncoding(name);
  }

  public String config(String setting) {
    try {
      return getProperty(new PropertyRequest(setting));
    } catch (Asn1Exception e) {
      // error is told first; the same exception then reaches the caller unchanged.
      error(e.getCode(), e.getMessage());
      throw e;
    }
  }

  /**
   * Gives the value on a get and "" on a set; a subclass handles its own names, and any other name
   * is a bad request (400).
   */
  protected String getProperty(PropertyRequest property) throws Asn1Exception {
    throw new Asn1Exception(400, "Unknown property: " + property.getName() + ".");
  }

  /**
   * Empty here, so without an override errors reach the caller only by the exception.
   */
  public void error(int code, String message) {
  }
}
