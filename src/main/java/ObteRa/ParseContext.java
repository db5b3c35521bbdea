package ObteRa;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One element of a script as read: its name, attributes, parent and children, and the tag created
 * for it.
 */
public class ParseContext {
  public Tag currentTag;
  public final Vector<Attribute> attributes = new Vector<Attribute>();
  private final String name;
  private final ParseContext parent;
  private final List<ParseContext> children = new ArrayList<ParseContext>();

  public ParseContext(String name, ParseContext parent) {
    this.name = name;
    this.parent = parent;
  }

  /**
   * The element name, such as "rsb:call".
   */
  public String getName() {
    return name;
  }

  /**
   * The name without its prefix, such as "call".
   */
  public String getKeyword() {
    // Without a colon, indexOf gives -1 and the whole name returns. Only the first colon splits.
    return name.substring(name.indexOf(':') + 1);
  }

  public ParseContext getParent() {
    return parent;
  }

  public List<ParseContext> getChildren() {
    // Returns the live list, so adding to it adds children to this element.
    return children;
  }

  /**
   * The value of an attribute, or "" when the element has none of that name.
   */
  public String getAttribute(String name) {
    for (Attribute attribute : attributes) {
      // Names match case-sensitively and the first wins. A missing attribute and an empty value
      // both give "".
      if (attribute.getName().equals(name)) return attribute.getValue();
    }
    return "";
  }
}
