package ObteRa;

/**
 * Receives the events of XmlReader.parse: elements as they open and close, text as UTF-8 chunks.
 */
public interface XmlNamespaces {
  /**
   * One text run may arrive as several chunks; concatenate them.
   */
  void appendText(byte[] text);

  void onStartDocument(String version);

  void onEndDocument(String data);

  void onIgnorableWhitespace(String whitespace);

  void onWarning(String text);

  /**
   * XmlReader.parse always passes empty as false.
   */
  void openElement(String namespace, String localName, String name, boolean empty);

  void closeElement(String namespace, String localName, String name, boolean empty);
}
