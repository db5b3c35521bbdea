package ObteRa;

/**
 * Holds the language of messages and fills their placeholders {0}, {1}, ... in the translated text.
 */
public class Localization {
  public static final String JAPANESE = "ja";

  private static String language = "en";

  public static void setLanguage(String lang) {
    language = lang;
  }

  public static String format(MessageTranslator translator, String msg, Object... args) {
    String text = translator.translate(language, msg);
    for (int i = 0; args != null && i < args.length; i++) {
      text = text.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return text;
  }

  public static ApiException createError(MessageTranslator translator, String code, String msg, Object... args) {
    return new ApiException(code, format(translator, msg, args));
  }
}
