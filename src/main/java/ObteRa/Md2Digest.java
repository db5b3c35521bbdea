package ObteRa;

/**
 * MD2.
 */
class Md2Digest extends JdkDigest {
  Md2Digest() throws DigestException {
    super("MD2");
  }
}
