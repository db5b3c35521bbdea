package ObteRa;

/**
 * PKCS#12 MacData; the iteration count defaults to 1.
 */
class MacData extends DerSequence {
  DigestInfo mac = new DigestInfo();
  DerBytes macSalt = new DerBytes(4);
  DerInteger iterations = new DerInteger();

  @Override
  Object[] parts() {
    // Same order as the MacData fields in PKCS#12, so keep it.
    return new Object[] { mac, macSalt, iterations };
  }
}
