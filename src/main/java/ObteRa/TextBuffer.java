package ObteRa;

/**
 * Text built by appending, for descriptions.
 */
class TextBuffer {
  private final StringBuilder text = new StringBuilder();

  void append(String s) {
    text.append(s);
  }

  void append(int n) {
    text.append(n);
  }

  String getText() {
    return text.toString();
  }
}
