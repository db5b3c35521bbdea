package ObteRa;

/**
 * MD2.
 */
class Md2Digest extends MessageDigestBase {
  Md2Digest() throws CryptoException {
    super("MD2", null);
  }
}
