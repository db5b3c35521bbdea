package ObteRa;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads a JSON answer into the record being built (the DataSource's metadata node) for the handler to
 * read there. Each value is named by its key path joined with "_", such as
 * AttachableResponse_Attachable_Id; the elements of an array add values under the array's name. The
 * values are dropped from the record once the handler has read them.
 */
public class ResponseBuilder {
  private final DataSource dataSource;
  private final Set<String> names = new LinkedHashSet<String>();
  private Uploadable handler;
  /**
   * Strict by default; turning it off swallows only ApiException.
   */
  private boolean strict = true;
  private String format = "json";
  private String text;
  private int pos;

  /**
   * Whether parse lets the handler read the values.
   */
  public boolean notifyHandler;

  public ResponseBuilder(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public void setHandler(Uploadable handler) {
    this.handler = handler;
  }

  /**
   * When strict, a malformed answer raises ApiException; otherwise the values read before the fault
   * are kept.
   */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  /**
   * Only "json" is read.
   */
  public void setFormat(String format) {
    this.format = format;
  }

  /**
   * Reads the answer; root "/json" is the whole document.
   */
  public void parse(String text, String root) throws ApiException {
    // Checked before reading, so an unsupported format leaves the record untouched.
    if (!format.equalsIgnoreCase("json")) throw new ApiException("500", "The answer format " + format + " is not supported.");
    QueryResult record = dataSource.getMetadataNode();
    this.text = text;
    pos = 0;
    try {
      // The root path is "", so a bare top-level value is stored under the empty name.
      value(record, "");
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
      // Trailing non-space text fails even when the value before it is complete.
      if (pos < text.length()) throw error("text after the end");
    } catch (ApiException e) {
      // When not strict, values stored before the fault remain and the handler is still called.
      if (strict) throw e;
    }
    if (notifyHandler && handler != null) handler.readResponse(dataSource);
    // Values are removed after the handler has read them, so the record keeps none afterwards.
    for (String name : names) record.clear(name);
  }

  private void value(QueryResult record, String path) throws ApiException {
    char c = peek();
    if (c == '{' || c == '[') {
      pos++;
      // An array keeps its parent's path, so [1,2] under "ids" adds two values to ids.
      char close = c == '{' ? '}' : ']';
      while (peek() != close) {
        String name = path;
        if (c == '{') {
          String key = string();
          expect(':');
          // Nested keys join with "_": {"a":{"b":1}} stores 1 under a_b.
          name = path.isEmpty() ? key : path + "_" + key;
        }
        value(record, name);
        if (peek() != ',') break;
        pos++;
      }
      expect(close);
      return;
    }
    String value = c == '"' ? string() : literal();
    // JSON null adds neither value nor name; true, false and numbers are kept as text.
    if (!value.equals("null")) {
      // Appends with "#", so a repeated path collects several values.
      record.setValue(path + "#", value);
      names.add(path);
    }
  }

  private String string() throws ApiException {
    expect('"');
    StringBuilder out = new StringBuilder();
    while (pos < text.length() && text.charAt(pos) != '"') {
      char c = text.charAt(pos++);
      // A backslash at the very end fails below as an unclosed string.
      if (c == '\\' && pos < text.length()) {
        c = text.charAt(pos++);
        if (c == 'u' && text.substring(pos, Math.min(pos + 4, text.length())).matches("[0-9a-fA-F]{4}")) {
          c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
          pos += 4;
        } else if ("bfnrt".indexOf(c) >= 0) {
          c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
        }
      }
      // After any other escape, such as \" or \\ or \/, the character stands for itself.
      out.append(c);
    }
    if (pos == text.length()) throw error("an unclosed string");
    pos++;
    return out.toString();
  }

  private String literal() throws ApiException {
    int start = pos;
    while (pos < text.length() && "+-.eE0123456789truefalsn".indexOf(text.charAt(pos)) >= 0) pos++;
    String value = text.substring(start, pos);
    // The run takes only characters of numbers and the three words, then must be one whole token:
    // "01" and "tru" fail.
    if (!value.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][-+]?\\d+)?|true|false|null")) throw error("'" + value + "'");
    return value;
  }

  private char peek() throws ApiException {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    // Running out of text wherever a value or delimiter is due raises an error.
    if (pos == text.length()) throw error("an early end");
    return text.charAt(pos);
  }

  private void expect(char c) throws ApiException {
    // peek has skipped whitespace and put pos in range, so charAt cannot throw.
    if (peek() != c) throw error("'" + text.charAt(pos) + "' where '" + c + "' belongs");
    pos++;
  }

  private ApiException error(String what) {
    // pos is where reading stopped, counted in chars from 0.
    return new ApiException("json", "The answer is not valid JSON: " + what + " at offset " + pos + ".");
  }
}
