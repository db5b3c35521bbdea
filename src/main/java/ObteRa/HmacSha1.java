package ObteRa;

/**
 * HMAC-SHA1 with a fixed key.
 */
class HmacSha1 extends MessageDigestBase {
  HmacSha1(byte[] key) throws DigestException {
    super("SHA1", key);
  }

  byte[] compute(byte[] data) throws CryptoException {
    // Each call digests data with the key given at construction.
    return digest(data);
  }
}
