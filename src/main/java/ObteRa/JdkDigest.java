package ObteRa;

import java.security.MessageDigest;

/**
 * A JDK message digest on MessageDigestBase, made without a checked CryptoException.
 */
class JdkDigest extends MessageDigestBase {
  private final MessageDigest md;

  JdkDigest(String algorithm) throws DigestException {
    try {
      md = MessageDigest.getInstance(algorithm);
    }
    catch (Exception e) {
      throw new DigestException("Unsupported hash " + algorithm + ".");
    }
    hashSizeBits = md.getDigestLength() * 8;
  }

  @Override
  public void reset() {
    md.reset();
  }

  @Override
  protected void update(byte[] data, int offset, int length) {
    md.update(data, offset, length);
  }

  @Override
  protected byte[] digestBytes() {
    hashValue = md.digest();
    return hashValue;
  }
}
