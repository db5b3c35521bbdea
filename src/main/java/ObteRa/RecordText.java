package ObteRa;

/**
 * The text a record's toString builds up.
 */
public class RecordText {
  private final StringBuilder text = new StringBuilder();

  public void append(Object s) {
    text.append(s);
  }

  public String getText() {
    return text.toString();
  }

  void clear() {
    // Empties the text but keeps the same builder for reuse.
    text.setLength(0);
  }
}
