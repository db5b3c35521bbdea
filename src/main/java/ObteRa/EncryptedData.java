/*
 * Wraps an EncryptedContentInfo after a version INTEGER, in that order.
 */
package ObteRa;

/**
 * PKCS#7 EncryptedData.
 */
class EncryptedData extends DerSequence {
  DerInteger version = new DerInteger();
  EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();

  @Override
  Object[] parts() {
    return new Object[] { version, encryptedContentInfo };
  }
}
