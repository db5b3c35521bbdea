package ObteRa;

/**
 * A tag that holds other tags: told of each child tag as it is created.
 */
public interface TagListener {
  /**
   * Receives the child's parse context, once for each child, as that child is created.
   */
  void onChildTag(ParseContext child);
}
