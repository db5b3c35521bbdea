/*
 * Walks the text one part at a time from index i, finding the next ';' and '=' after it, and
 * stores each trimmed name with its value; a repeated name keeps its last value, and a bad part
 * throws DriverException.
 */
package ObteRa;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Reads a connection string of Name=Value pairs separated by semicolons. A value may be quoted with '
 * or "; inside it the quote doubled stands for itself and a semicolon is kept. Names are trimmed.
 */
public class ConnectionStringParser {
  public static Hashtable<String, String> parse(String text) throws SQLException {
    Hashtable<String, String> pairs = new Hashtable<String, String>();
    int i = 0, n = text.length();
    while (i < n) {
      int semi = text.indexOf(';', i), eq = text.indexOf('=', i);
      if (semi < 0) semi = n;
      // An '=' past the semicolon belongs to a later part, so this part has none; blank parts, as
      // in ';;', are skipped.
      if (eq < 0 || eq > semi) {
        if (!text.substring(i, semi).trim().isEmpty()) throw new DriverException("The connection string part '" + text.substring(i, semi).trim() + "' has no '='.");
        i = semi + 1;
        continue;
      }
      String name = text.substring(i, eq).trim();
      i = eq + 1;
      while (i < n && text.charAt(i) == ' ') i++;
      if (i < n && (text.charAt(i) == '\'' || text.charAt(i) == '"')) {
        char quote = text.charAt(i);
        StringBuilder value = new StringBuilder();
        // A quote ends the value unless it is doubled: 'x''y' gives x'y.
        for (i++; i < n && (text.charAt(i) != quote || i + 1 < n && text.charAt(i + 1) == quote); i++) {
          if (text.charAt(i) == quote) i++;
          value.append(text.charAt(i));
        }
        if (i >= n) throw new DriverException("The value of " + name + " has no closing " + quote + ".");
        semi = text.indexOf(';', i);
        if (semi < 0) semi = n;
        // Only spaces may come between the closing quote and the next semicolon.
        if (!text.substring(i + 1, semi).trim().isEmpty()) throw new DriverException("Unexpected text after the quoted value of " + name + ".");
        pairs.put(name, value.toString());
      } else {
        // An unquoted value runs to the semicolon and keeps its trailing spaces.
        pairs.put(name, text.substring(i, semi));
      }
      i = semi + 1;
    }
    return pairs;
  }
}
