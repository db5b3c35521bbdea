/*
 * Lists the algorithm identifier, then the encoded public key, as sequence parts.
 */
package ObteRa;

/**
 * X.509 SubjectPublicKeyInfo.
 */
class SubjectPublicKeyInfo extends DerSequence {
  AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
  DerBytes subjectPublicKey = new DerBytes(3);

  @Override
  Object[] parts() {
    return new Object[] { algorithm, subjectPublicKey };
  }
}
