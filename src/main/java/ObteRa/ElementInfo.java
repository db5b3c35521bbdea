package ObteRa;

import java.util.ArrayList;
import java.util.List;

/**
 * An element open in an XmlWriter: its name, the namespaces mapped on it and whether text was
 * written into it.
 */
public class ElementInfo {
  public final String prefix;
  public final String localName;
  public final List<NamespaceMapping> namespaces = new ArrayList<NamespaceMapping>();
  public boolean hasContent;

  /**
   * The writer maps nsUri on the element itself, through addNamespace.
   */
  public ElementInfo(String prefix, String localName, String nsUri) {
    this.prefix = prefix;
    this.localName = localName;
  }

  public NamespaceMapping addNamespace(String prefix, String uri) {
    NamespaceMapping map = new NamespaceMapping(prefix, uri);
    namespaces.add(map);
    return map;
  }

  /**
   * The newest mapping of the prefix on this element, or null.
   */
  public NamespaceMapping findNamespace(String prefix) {
    for (int i = namespaces.size() - 1; i >= 0; i--) {
      // A null prefix looks for the default mapping, held under the empty prefix. Searching from
      // the end means a later mapping of a prefix wins.
      if (namespaces.get(i).getPrefix().equals(prefix == null ? "" : prefix)) return namespaces.get(i);
    }
    return null;
  }

  public String getQName() {
    // With no prefix, or an empty one, the result is the bare local name: "b" rather than "a:b".
    return prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
  }
}
