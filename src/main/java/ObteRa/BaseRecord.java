package ObteRa;

/**
 * An OCTET STRING (tag 4).
 */
class BaseRecord extends Asn1Object {
  byte[] value = DefaultValues.BYTE_ARRAY;

  BaseRecord() {
    tagNumber = 4;
  }

  BaseRecord(byte[] value) {
    this();
    this.value = value;
  }

  @Override
  public void encode(Asn1Stream s) throws Asn1Exception {
    s.writeElement(value, tagNumber);
  }
}
