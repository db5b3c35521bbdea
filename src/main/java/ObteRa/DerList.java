package ObteRa;

import java.util.Vector;

/**
 * A SEQUENCE OF or SET OF elements, in the order they were added.
 */
class DerList extends DerSequence {
  /**
   * Each item is cast to Asn1Object when encoded.
   */
  Vector items = new Vector();

  DerList(int tag) {
    tagNumber = tag;
  }

  public void add(Object item) {
    items.add(item);
  }

  @Override
  Object[] parts() {
    return items.toArray();
  }
}
