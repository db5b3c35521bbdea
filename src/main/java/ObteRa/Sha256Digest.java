/*
 * Sets up the shared digest base for the SHA-256 algorithm.
 */
package ObteRa;

/**
 * SHA-256.
 */
class Sha256Digest extends MessageDigestBase {
  Sha256Digest() throws DigestException {
    super("SHA-256", null);
  }
}
