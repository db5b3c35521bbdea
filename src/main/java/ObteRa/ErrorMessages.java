package ObteRa;

/**
 * Messages of SQL errors.
 */
public class ErrorMessages {
  public static String unknownFunction(String name) {
    // The name fills the {0} placeholder.
    return MessageCatalog.format("The function {0} is not known.", name);
  }
}
