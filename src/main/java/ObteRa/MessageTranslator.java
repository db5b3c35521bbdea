package ObteRa;

/**
 * Translates a message into a language; a message it does not know comes back unchanged.
 */
public interface MessageTranslator {
  /**
   * Localization passes its current language code here, such as "en" or "ja".
   */
  String translate(String language, String message);
}
