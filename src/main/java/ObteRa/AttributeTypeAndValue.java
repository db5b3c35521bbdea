package ObteRa;

/**
 * One attribute of a distinguished name: its type's OID and its string value.
 */
class AttributeTypeAndValue extends DerSequence {
  DerOid type = new DerOid();
  Asn1Object value = new Asn1Object();

  @Override
  Object[] parts() {
    return new Object[] { type, value };
  }
}
