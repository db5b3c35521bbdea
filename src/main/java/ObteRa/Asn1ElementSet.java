package ObteRa;

import java.util.Vector;

/**
 * SET OF / SEQUENCE OF elements made by createElement.
 */
class Asn1ElementSet extends Asn1Element {
  Vector elements = new Vector();
  private Asn1Element current;

  protected Asn1Element createElement() {
    return new Asn1Element();
  }

  @Override
  protected int parseContent(byte[] data, int offset) {
    while (offset < contentStart + contentLength) {
      if (current == null) {
        current = createElement();
      }
      offset = current.parse(data, offset);
      if (!current.parsed) {
        return offset;
      }
      elements.add(current);
      current = null;
    }
    return finishParse(data, offset);
  }
}
