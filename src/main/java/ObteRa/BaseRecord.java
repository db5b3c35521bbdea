package ObteRa;

/**
 * An OCTET STRING (tag 4).
 */
class BaseRecord extends Asn1Object {
  BaseRecord() {
    tagNumber = 4;
  }
}
