package ObteRa;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date and time read from text: yyyy-MM-dd, with an optional time after "T" or a space, and an
 * optional zone (Z or an offset), or a date alone as MM-DD-YY, MM-DD-YYYY, MM/DD/YY or MM/DD/YYYY.
 * Without a zone the text is read in the local zone.
 */
public class DateFormatter {
  private final ZonedDateTime value;

  private DateFormatter(ZonedDateTime value) {
    this.value = value;
  }

  public static DateFormatter parse(String text) throws ApiException {
    // A space is read as the 'T' before the time. Null becomes empty text, which fails to parse.
    String s = text == null ? "" : text.trim().replace(' ', 'T');
    try {
      // \1 makes both separators match: 01-31-24 passes, but 01-31/24 does not.
      if (s.matches("\\d\\d([-/])\\d\\d\\1\\d\\d(\\d\\d)?")) {
        // Two-digit years go through uu, giving 2000..2099, so 01/31/24 is 2024-01-31. STRICT
        // rejects dates such as 02-30-2024.
        return new DateFormatter(LocalDate.parse(s.replace('/', '-'), DateTimeFormatter.ofPattern("MM-dd-[uuuu][uu]").withResolverStyle(ResolverStyle.STRICT)).atStartOfDay(ZoneId.systemDefault()));
      }
      // Ten characters are read as an ISO date, at local midnight.
      if (s.length() == 10) return new DateFormatter(LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()));
      // A Z or a trailing ±hh:mm after the T keeps the given offset; anything else is read as a
      // local date and time.
      if (s.endsWith("Z") || s.matches(".*T.*[+-]\\d\\d:\\d\\d$")) return new DateFormatter(OffsetDateTime.parse(s).toZonedDateTime());
      return new DateFormatter(LocalDateTime.parse(s).atZone(ZoneId.systemDefault()));
    } catch (Exception e) {
      // Every parse failure becomes this one ApiException with code "500".
      throw new ApiException("500", "Unable to parse the date value '" + text + "'.");
    }
  }

  /**
   * The same instant in UTC.
   */
  public DateFormatter toUtc() {
    // Keeps the instant; only the zone that format prints in changes.
    return new DateFormatter(value.withZoneSameInstant(ZoneId.of("UTC")));
  }

  /**
   * Formats the date with a SimpleDateFormat pattern in the local zone.
   */
  public static String format(Date date, String pattern) {
    return new DateFormatter(date.toInstant().atZone(ZoneId.systemDefault())).format(pattern);
  }

  /**
   * Formats with a SimpleDateFormat pattern in this value's zone.
   */
  public String format(String pattern) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    // Printed in this value's zone, not the JVM default zone.
    format.setTimeZone(TimeZone.getTimeZone(value.getZone()));
    return format.format(Date.from(value.toInstant()));
  }
}
