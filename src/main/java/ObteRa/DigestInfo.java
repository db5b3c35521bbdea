package ObteRa;

/**
 * PKCS#1 DigestInfo: the digest algorithm and the digest.
 */
class DigestInfo extends DerSequence {
  AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
  /**
   * Tag 4 is OCTET STRING, holding the raw digest bytes.
   */
  DerBytes digest = new DerBytes(4);

  @Override
  Object[] parts() {
    return new Object[] { digestAlgorithm, digest };
  }
}
