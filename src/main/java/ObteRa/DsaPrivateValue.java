package ObteRa;

/**
 * The DSA private value x, an INTEGER.
 */
class DsaPrivateValue extends DerBytes {
  DsaPrivateValue() {
    // Tag 2 is the universal INTEGER tag.
    super(2);
  }
}
