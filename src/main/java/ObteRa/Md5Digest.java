/*
 * Computes plain MD5 digests through the base class.
 */
package ObteRa;

/**
 * MD5.
 */
class Md5Digest extends MessageDigestBase {
  /**
   * A null key selects an unkeyed digest, not HMAC.
   */
  Md5Digest() throws DigestException {
    super("MD5", null);
  }
}
