/*
 * Holds an encrypted private key: the encryption AlgorithmIdentifier, then the ciphertext.
 */
package ObteRa;

/**
 * PKCS#8 EncryptedPrivateKeyInfo.
 */
class EncryptedPrivateKeyInfo extends DerSequence {
  AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier();
  /**
   * Tag 4 is OCTET STRING.
   */
  DerBytes encryptedData = new DerBytes(4);

  @Override
  Object[] parts() {
    return new Object[] { encryptionAlgorithm, encryptedData };
  }
}
