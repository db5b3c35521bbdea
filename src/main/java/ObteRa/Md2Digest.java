/*
 * Computes plain MD2 digests through the base class.
 */
package ObteRa;

/**
 * MD2.
 */
class Md2Digest extends MessageDigestBase {
  /**
   * A null key selects an unkeyed digest, not HMAC.
   */
  Md2Digest() throws DigestException {
    super("MD2", null);
  }
}
