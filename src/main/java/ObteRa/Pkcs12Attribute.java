package ObteRa;

/**
 * A PKCS#12 attribute: a SEQUENCE (0x30) of its type and values, kept as raw content.
 */
class Pkcs12Attribute extends Asn1Element {
  Pkcs12Attribute() {
    // 0x30 is the universal SEQUENCE tag with the constructed bit set.
    tag = 0x30;
  }
}
