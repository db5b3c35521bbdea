/*
 * Describes the X.509 TBSCertificate body as a DER sequence; parts() fixes the encoding order of
 * the eight fields, and the extensions element starts marked not present.
 */
package ObteRa;

/**
 * X.509 TBSCertificate; the extensions are given already encoded.
 */
class TbsCertificate extends DerSequence {
  DerTagged version = new DerTagged(0xa0);
  DerBytes serialNumber = new DerBytes(2);
  AlgorithmIdentifier signature = new AlgorithmIdentifier();
  DerTagged issuer = new DerTagged(-1);
  Validity validity = new Validity();
  DerTagged subject = new DerTagged(-1);
  SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo();
  DerElement extensions = new DerElement(0xa3);

  TbsCertificate() {
    // The extensions are optional, so they are left out of the encoding until a caller marks them
    // present.
    extensions.present = false;
  }

  @Override
  Object[] parts() {
    return new Object[] { version, serialNumber, signature, issuer, validity, subject, subjectPublicKeyInfo,
        extensions };
  }
}
