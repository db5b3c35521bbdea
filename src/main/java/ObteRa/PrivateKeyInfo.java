/*
 * Holds the fields of a PKCS#8 PrivateKeyInfo, and parts gives them in encoding order: version,
 * algorithm, key bytes, then attributes.
 */
package ObteRa;

/**
 * PKCS#8 PrivateKeyInfo.
 */
class PrivateKeyInfo extends DerSequence {
  DerInteger version = new DerInteger();
  AlgorithmIdentifier privateKeyAlgorithm = new AlgorithmIdentifier();
  DerBytes privateKey = new DerBytes(4);
  DerBytes attributes = new DerBytes(0xa0);

  @Override
  Object[] parts() {
    return new Object[] { version, privateKeyAlgorithm, privateKey, attributes };
  }
}
