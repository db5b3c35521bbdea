package ObteRa;

/**
 * SHA-256.
 */
class Sha256Digest extends JdkDigest {
  Sha256Digest() throws DigestException {
    super("SHA-256");
  }
}
