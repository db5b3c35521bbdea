package ObteRa;

/**
 * Base ASN.1 object.
 */
class Asn1Object {

  /**
   * Error code on every tag or type mismatch thrown here.
   */
  public static final int TYPE_ERROR_CODE = 222;

  /**
   * Base type of this ASN.1 object
   */
  int tagNumber = 0x5;

  /**
   * Payload or data content of the object.
   */
  byte[] content = new byte[0];

  /**
   * Indicates if the tag type should be verified on parsing.
   */
  boolean verifyType = true;

  /**
   * Encoded length of this object. Populated during a call to getEncoded.
   */
  int encodedLength = 0;

  /**
   * Indicates whether this object is optional.
   */
  boolean optional = true;

  /**
   * A setter for the tagNumber (base ASN.1 type).
   */
  public void setTagNumber(int tagNumber) {
    this.tagNumber = tagNumber;
  }

  public void setVerifyType(boolean verify) {
    this.verifyType = verify;
  }

  public void setOptional(boolean opt) {
    optional = opt;
  }

  public boolean isOptional() {
    return optional;
  }

  public void encode(Asn1Stream s) throws Asn1Exception {
    s.writeElement(content, tagNumber);
  }

  public void decode(byte[] bytes) throws Asn1Exception {
    Asn1Stream parser = new Asn1Stream(bytes);
    parse(parser);
  }

  public void parse(Asn1Stream parser) throws Asn1Exception {

    parser.readHeader();
    content = parser.readContent();

    if (verifyType) {
      checkTag(parser);
    }
  }

  public byte[] getEncoded() throws Asn1Exception {
    Asn1Stream writer = new Asn1Stream();
    encode(writer);
    byte[] value = writer.toByteArray();

    // Set only by getEncoded; encode alone leaves it unchanged.
    encodedLength = writer.getLength();
    return value;
  }

  protected void checkTag(Asn1Stream stream) throws Asn1Exception {
    // Masking 0x20 ignores the constructed bit, so primitive and constructed forms of one tag both
    // pass.
    if ((stream.getType() & ~0x20) != (tagNumber & ~0x20)) {
      throw new Asn1Exception(TYPE_ERROR_CODE, "ASN type mismatch. Expected: "
          + tagNumber + " Found: " + stream.getType());
    }
  }

  protected void checkType(Asn1Stream stream) throws Asn1Exception {
    // Unlike checkTag, requires an exact match including the constructed bit.
    if (stream.getType() != tagNumber) {
      throw new Asn1Exception(TYPE_ERROR_CODE, "ASN type mismatch. Expected: "
          + tagNumber + " Found: " + stream.getType());
    }
  }

  protected void readTag(Asn1Stream stream) {
    tagNumber = stream.getType();
  }
}
