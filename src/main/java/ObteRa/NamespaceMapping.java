package ObteRa;

/**
 * A prefix bound to a namespace URI on an element, and whether its xmlns attribute has been written.
 */
public class NamespaceMapping {
  private final String prefix;
  private final String uri;
  private boolean declared;

  public NamespaceMapping(String prefix, String uri) {
    // Null prefix and URI become "", so the getters never return null.
    this.prefix = prefix == null ? "" : prefix;
    this.uri = uri == null ? "" : uri;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getUri() {
    return uri;
  }

  /**
   * A null URI counts as the empty one.
   */
  public boolean hasUri(String uri) {
    // URIs compare exactly, with case, after a null is mapped to "".
    return this.uri.equals(uri == null ? "" : uri);
  }

  public boolean isDeclared() {
    return declared;
  }

  public void setDeclared(boolean declared) {
    this.declared = declared;
  }
}
