package ObteRa;

/**
 * PKCS#12 CertBag: the certificate type and the certificate.
 */
class CertBag extends DerSequence {
  DerOid certId = new DerOid();
  /**
   * 0xa0 is the explicit, constructed context tag [0].
   */
  DerTagged certValue = new DerTagged(0xa0);

  @Override
  Object[] parts() {
    return new Object[] { certId, certValue };
  }
}
