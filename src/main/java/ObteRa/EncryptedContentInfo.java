/*
 * Describes encrypted content as a SEQUENCE: its content type OID, the cipher algorithm, then the
 * ciphertext.
 */
package ObteRa;

/**
 * PKCS#7 EncryptedContentInfo; the encrypted content is [0] IMPLICIT.
 */
class EncryptedContentInfo extends DerSequence {
  DerOid contentType = new DerOid();
  AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmIdentifier();
  /**
   * Tag 0x80 is context-specific [0], primitive.
   */
  DerBytes encryptedContent = new DerBytes(0x80);

  @Override
  Object[] parts() {
    return new Object[] { contentType, contentEncryptionAlgorithm, encryptedContent };
  }
}
