package ObteRa;

/**
 * One header: a name and its value.
 */
class MimeHeader {
  private final String name;
  private String value;

  MimeHeader(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /** Continues the value on a folded line. */
  void appendValue(String more) {
    // CRLF followed by a space folds the header, and the space marks the next line as a
    // continuation.
    value += "\r\n " + more;
  }

  String getName() {
    return name;
  }

  String getValue() {
    return value;
  }

  /** Header names compare without regard to case. */
  boolean hasName(String other) {
    return name.equalsIgnoreCase(other);
  }
}
