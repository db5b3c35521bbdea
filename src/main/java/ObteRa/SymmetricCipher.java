/*
 * Holds a symmetric cipher's size limits and mode settings, along with its key and IV. Subclasses
 * supply random seeding and the encrypt and decrypt transforms. The setters check sizes against
 * the legal ranges and blockSize, then store copies. The getters seed a missing value first and
 * then return copies, so callers never share the stored arrays.
 */
package ObteRa;

/**
 * A symmetric cipher's parameters (sizes in bits) and its key and IV; a missing key or IV is
 * made at random when first asked for.
 */
public abstract class SymmetricCipher {
  protected KeySizeRange[] legalKeySizes;
  protected KeySizeRange[] legalBlockSizes;
  protected int blockSize;
  protected int feedbackSize;
  protected int keySize;
  protected int mode;
  protected int padding;
  private byte[] key;
  private byte[] iv;

  public abstract void seedKey() throws CryptoException;

  public abstract void seedIv() throws CryptoException;

  public abstract BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

  public abstract BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

  public void setKey(byte[] key) throws CryptoException {
    // Sizes are in bits, so a 16-byte key is checked as 128.
    if (!allowed(legalKeySizes, key.length * 8)) {
      throw new CryptoException("Specified key is not a valid size for this algorithm.");
    }
    this.key = key.clone();
    keySize = key.length * 8;
  }

  public void setIv(byte[] iv) throws CryptoException {
    // A 16-byte IV passes only when blockSize is 128.
    if (iv.length * 8 != blockSize) {
      throw new CryptoException("Specified initialization vector (IV) does not match the block size for this algorithm.");
    }
    this.iv = iv.clone();
  }

  public byte[] getKey() throws CryptoException {
    if (key == null) {
      seedKey();
    }
    return key.clone();
  }

  public byte[] getIv() throws CryptoException {
    if (iv == null) {
      seedIv();
    }
    return iv.clone();
  }

  private static boolean allowed(KeySizeRange[] ranges, int bits) {
    for (KeySizeRange r : ranges) {
      if (r.allows(bits)) {
        return true;
      }
    }
    return false;
  }
}
