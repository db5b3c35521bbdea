package ObteRa;

/**
 * ASN.1 ANY: parses an element of any tag and keeps the tag; empty, it encodes as NULL.
 */
class Asn1Value extends Asn1Object {
  public Asn1Value() {
    verifyType = false;
  }

  @Override
  public void parse(Asn1Stream parser) throws Asn1Exception {
    super.parse(parser);
    readTag(parser);
  }
}
