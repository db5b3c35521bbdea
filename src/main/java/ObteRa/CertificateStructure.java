/*
 * An X.509 Certificate as a DER SEQUENCE: parts returns the to-be-signed body, signature algorithm
 * and tag-3 signature value, in that order.
 */
package ObteRa;

/**
 * X.509 Certificate.
 */
class CertificateStructure extends DerSequence {
  TbsCertificate tbsCertificate = new TbsCertificate();
  AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
  DerBytes signatureValue = new DerBytes(3);

  @Override
  Object[] parts() {
    return new Object[] { tbsCertificate, signatureAlgorithm, signatureValue };
  }
}
