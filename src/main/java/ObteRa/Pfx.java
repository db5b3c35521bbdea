package ObteRa;

/**
 * PKCS#12 PFX: version, the authenticated safe and the MAC.
 */
class Pfx extends DerSequence {
  DerInteger version = new DerInteger();
  ContentInfo authSafe = new ContentInfo();
  MacData macData;

  @Override
  Object[] parts() {
    // macData has no initializer and stays null until assigned. PKCS#12 marks it optional.
    return new Object[] { version, authSafe, macData };
  }
}
