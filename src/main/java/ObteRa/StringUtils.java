package ObteRa;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers shared by the operations, commands and the driver.
 */
public class StringUtils {

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Also true for a string of whitespace only.
   */
  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  /**
   * Reads true/yes/on/1 and false/no/off/0 in any case; anything else gives dflt.
   */
  public static boolean toBoolean(String s, boolean dflt) {
    // Surrounding whitespace is ignored; null counts as unrecognised and gives dflt.
    String v = s == null ? "" : s.trim().toLowerCase();
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) return true;
    if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) return false;
    return dflt;
  }

  /**
   * The whole number in s, or 0 when s is not one.
   */
  public static int toInt(String s) {
    try {
      // Null, blank, fractional and out-of-int-range text all give 0; " 12 " gives 12.
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * The whole number in s, or dflt when s is not one.
   */
  public static long toLong(String s, long dflt) {
    try {
      // Null, blank and out-of-long-range text give dflt.
      return Long.parseLong(s.trim());
    } catch (Exception e) {
      return dflt;
    }
  }

  /**
   * The name a formatter is called by in expressions: its class name without "Function", in lower
   * case (CenterFunction: "center").
   */
  public static String nameOf(Object formatter) {
    return formatter.getClass().getSimpleName().replaceFirst("Function$", "").toLowerCase();
  }

  /**
   * Splits on a literal separator, trims each part and drops the empty ones.
   */
  public static String[] split(String s, String sep) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    // Going up to start == length reads the last part after a trailing separator. A null s gives
    // an empty array, and split(" a,,b ,", ",") gives ["a", "b"].
    while (s != null && start <= s.length()) {
      int end = s.indexOf(sep, start);
      if (end < 0) end = s.length();
      String part = s.substring(start, end).trim();
      if (part.length() > 0) parts.add(part);
      start = end + sep.length();
    }
    return parts.toArray(new String[0]);
  }

  /**
   * Replaces every occurrence of the literal from.
   */
  public static String replaceAll(String s, String from, String to) {
    // The text is matched literally, unlike String.replaceAll, which reads it as a regular
    // expression.
    return s.replace(from, to);
  }

  public static String escapeXml(String s) {
    // & is replaced first so that the entities added afterwards are not escaped a second time.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }

  public static String cleanValue(String s) {
    return s == null ? "" : s.trim();
  }

  /**
   * The text as a column name: each run of characters other than letters, digits and _ becomes _.
   */
  public static String toColumnName(String s) {
    // "a b-c" gives "a_b_c", and "a  b" gives "a_b".
    return s.replaceAll("[^A-Za-z0-9_]+", "_");
  }

  /**
   * Writes a script file into the folder the Location connection property names; an existing file
   * is replaced only when overwrite is set.
   */
  public static void writeSchemaFile(DataSource ds, String content, String fileName, boolean overwrite) throws ApiException {
    Path file = Paths.get(((ConnectionService) ds.getObject("language.service")).getItem("_connection").getValue("location"), fileName);
    // Without overwrite an existing file is refused. Otherwise writeString creates the file or
    // truncates the old one.
    if (!overwrite && Files.exists(file)) throw new OperationException("The file " + file + " already exists.");
    try {
      Files.writeString(file, content, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new OperationException(getErrorMessage(e));
    }
  }

  public static String urlEncode(String s) {
    // URLEncoder writes spaces as "+", which a URL path would not read as a space, so they become
    // %20. A literal "+" is already %2B and is unaffected.
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }

  public static String getErrorMessage(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  public static String stackTraceOf(Exception e) {
    StringWriter out = new StringWriter();
    e.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  /**
   * Fills each placeholder {n} or {n:format} with args[n] (a format is not applied to text); other
   * braces stay as they are, and the values filled in are not read again.
   */
  public static String format(String pattern, String[] args) {
    // The index has at most nine digits, so parseInt cannot overflow. An index past the end keeps
    // the placeholder as written, and quoteReplacement keeps $ and \ in values literal. For
    // example, "{0} of {1:d} {5}" with ["a", "b"] gives "a of b {5}".
    Matcher m = Pattern.compile("\\{(\\d{1,9})(:[^}]*)?\\}").matcher(pattern);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      int i = Integer.parseInt(m.group(1));
      m.appendReplacement(out, Matcher.quoteReplacement(i < args.length ? args[i] : m.group()));
    }
    return m.appendTail(out).toString();
  }
}
