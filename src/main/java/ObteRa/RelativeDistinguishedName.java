package ObteRa;

/**
 * X.501 RelativeDistinguishedName: a SET (0x31) of attribute type and value pairs, kept encoded.
 */
class RelativeDistinguishedName extends Asn1Object {
  public RelativeDistinguishedName() {
    tagNumber = 0x31;
  }

  public void add(AttributeTypeAndValue attribute) {
    Asn1Stream w = new Asn1Stream();
    // The attributes already held are written first, so adds keep call order.
    w.write(content);
    attribute.encode(w);
    content = w.toByteArray();
  }
}
