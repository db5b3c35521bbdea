package ObteRa;

/**
 * X.509 Extension: its OID, the critical flag (left out when false) and the value.
 */
class CertificateExtension extends DerSequence {
  DerOid extnId = new DerOid();
  DerBytes critical = new DerBytes(1);
  DerBytes extnValue = new DerBytes(4);

  /**
   * critical starts as DER TRUE; tags 1 and 4 are BOOLEAN and OCTET STRING.
   */
  CertificateExtension() {
    critical.value = new byte[] { (byte) 0xff };
  }

  @Override
  Object[] parts() {
    return new Object[] { extnId, critical, extnValue };
  }
}
