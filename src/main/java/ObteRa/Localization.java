/*
 * Translates a message into the current language and then puts the arguments in place of its {n}
 * placeholders.
 */
package ObteRa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the language of messages and fills their placeholders {0}, {1}, ... in the translated text.
 */
public class Localization {
  public static final String JAPANESE = "ja";

  /**
   * Shared by every caller across all threads.
   */
  private static String language = "en";

  public static void setLanguage(String lang) {
    language = lang;
  }

  public static String format(MessageTranslator translator, String msg, Object... args) {
    String text = translator.translate(language, msg);
    // A placeholder with no matching argument stays as written. For example, "{0} of {1}" with
    // only "a" gives "a of {1}". quoteReplacement keeps $ and \ in values literal.
    return Pattern.compile("\\{(\\d+)}").matcher(text).replaceAll(m -> {
      int i = Integer.parseInt(m.group(1));
      return Matcher.quoteReplacement(args != null && i < args.length ? String.valueOf(args[i]) : m.group());
    });
  }

  public static ApiException createError(MessageTranslator translator, String code, String msg, Object... args) {
    return new ApiException(code, format(translator, msg, args));
  }
}
