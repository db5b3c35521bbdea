package ObteRa;

/**
 * The DSA public value y, an INTEGER.
 */
class DsaPublicValue extends DerBytes {
  DsaPublicValue() {
    // Tag 2 is the universal INTEGER tag.
    super(2);
  }
}
