package ObteRa;

/**
 * A DER element of the PKCS#12 and X.509 structures: its tag and content bytes. An element that is not present
 * (an absent OPTIONAL or DEFAULT field) is left out of the structure that holds it.
 */
class DerElement extends Asn1Object {
  /**
   * Cleared for an absent OPTIONAL or DEFAULT field; DerSequence then skips it.
   */
  boolean present = true;

  DerElement(int tag) {
    tagNumber = tag;
  }

  protected byte[] contentBytes() {
    return content;
  }

  @Override
  public void encode(Asn1Stream s) throws Asn1Exception {
    s.writeElement(contentBytes(), tagNumber);
  }

  /**
   * The DER encoding of this element.
   */
  public byte[] encode() {
    // The same bytes as getEncoded.
    return getEncoded();
  }
}
