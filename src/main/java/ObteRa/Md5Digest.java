package ObteRa;

/**
 * MD5.
 */
class Md5Digest extends JdkDigest {
  Md5Digest() throws DigestException {
    super("MD5");
  }
}
