package ObteRa;

/**
 * A field holding one element: with a tag, the element is wrapped in that explicit tag; without one (tag -1) it
 * is written as it is.
 */
class DerTagged extends DerElement {
  Object value;

  DerTagged(int tag) {
    super(tag);
  }

  @Override
  protected byte[] contentBytes() {
    // The wrapped content is the inner element's full encoding, as an explicit tag needs.
    return ((Asn1Object) value).getEncoded();
  }

  @Override
  public void encode(Asn1Stream s) throws Asn1Exception {
    // A tag of -1 writes the element itself, with no wrapper.
    if (tagNumber < 0) ((Asn1Object) value).encode(s);
    else super.encode(s);
  }
}
