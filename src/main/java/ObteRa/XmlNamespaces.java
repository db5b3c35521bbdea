package ObteRa;

/**
 * Receives the events of XmlReader.parse: elements as they open and close, text as UTF-8 chunks.
 */
public interface XmlNamespaces {
  void appendText(byte[] text);

  void onStartDocument(String version);

  void onEndDocument(String data);

  void onEntityRef(int id, String name);

  void onDeclaration(String data, String[] values);

  void onSkippedEntity(String name);

  void onIgnorableWhitespace(String whitespace);

  void onWarning(String text);

  void onNotation(String name, String publicId);

  void onUnparsedEntity(String name, String notationName);

  void openElement(String namespace, String localName, String name, boolean empty);

  void closeElement(String namespace, String localName, String name, boolean empty);
}
