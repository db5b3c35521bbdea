package ObteRa;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for data records and their text dumps.
 */
public class RecordUtils {
  public static long currentTime() {
    return System.currentTimeMillis();
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * The name of a data format: 'b' (98) binary, 't' (116) text, 'u' (117) UTF-8 text.
   */
  public static String formatName(int format) {
    switch (format) {
      case 98: return "Binary";
      case 116: return "Text";
      case 117: return "UTF-8 Text";
      // Any other code is shown with its number: 120 gives "Unknown (120)".
      default: return "Unknown (" + format + ")";
    }
  }

  /**
   * Appends the time (milliseconds since 1970) in UTC in the pattern.
   */
  public static void appendDate(long time, String pattern, RecordText text) {
    // Locale.US keeps month and day names in English whatever the default locale.
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
    // UTC makes the output the same whatever the machine's time zone.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    text.append(format.format(new Date(time)));
  }

  public static void appendHex(RecordText text, byte[] data, int off, int len) {
    StringBuilder hex = new StringBuilder();
    // Two upper-case digits per byte; & 0xFF makes byte -1 print as FF, not FFFFFFFF.
    for (int i = off; i < off + len; i++) hex.append(String.format("%02X", data[i] & 0xFF));
    text.append(hex.toString());
  }

  public static void appendText(byte[] data, int len, RecordText text) {
    // Only the first len bytes are decoded; malformed UTF-8 becomes the replacement character.
    text.append(new String(data, 0, len, StandardCharsets.UTF_8));
  }
}
