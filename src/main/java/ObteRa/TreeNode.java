package ObteRa;

/**
 * A SEQUENCE (0x30), the shape of an attribute: type and values.
 */
class TreeNode extends Asn1Object {
  DerOid type = new DerOid();
  DerList values = new DerList(0x31);

  TreeNode() {
    tagNumber = 0x30;
  }

  @Override
  public void encode(Asn1Stream s) throws Asn1Exception {
    Asn1Stream w = new Asn1Stream();
    type.encode(w);
    values.encode(w);
    w.wrap(tagNumber);
    s.write(w.getBuffer(), w.getOffset(), w.getLength(), w.getFlags());
  }
}
