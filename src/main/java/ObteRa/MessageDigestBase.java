package ObteRa;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Message digest. A subclass computes it itself (reset, update, digestBytes); an instance made
 * from a JCA name uses the JDK, or BouncyCastle for what the JDK lacks (RIPEMD160), keyed as
 * HMAC when a key is given.
 */
public class MessageDigestBase {
  private static Provider extra;

  /** Digest size in bits. */
  protected int hashSizeBits;

  /** The last digest computed. */
  protected byte[] hashValue;

  private MessageDigest md;
  private Mac mac;

  /**
   * Leaves md and mac null. A subclass using this constructor must override update and
   * digestBytes, and reset does nothing here.
   */
  protected MessageDigestBase() {
  }

  public MessageDigestBase(String jcaName, byte[] key) throws DigestException {
    try {
      if (key == null) {
        try {
          md = MessageDigest.getInstance(jcaName);
        } catch (NoSuchAlgorithmException e) {
          // The provider is passed per call and never registered with Security, so other code does
          // not see it.
          md = MessageDigest.getInstance(jcaName, bouncyCastle());
        }
        // Converts bytes to bits: MD5's 16 bytes give 128.
        hashSizeBits = md.getDigestLength() * 8;
      } else {
        // The JCA name gets a prefix, so "SHA256" asks for "HmacSHA256".
        String name = "Hmac" + jcaName;
        try {
          mac = Mac.getInstance(name);
        } catch (NoSuchAlgorithmException e) {
          mac = Mac.getInstance(name, bouncyCastle());
        }
        mac.init(new SecretKeySpec(key, name));
        hashSizeBits = mac.getMacLength() * 8;
      }
    } catch (Exception e) {
      // Any failure, including a key the MAC rejects, becomes a DigestException carrying the
      // cause's message.
      throw new DigestException("Unsupported hash algorithm " + jcaName + ": " + e.getMessage());
    }
  }

  /**
   * Synchronized so that concurrent first calls share one provider.
   */
  private static synchronized Provider bouncyCastle() {
    if (extra == null) {
      extra = new BouncyCastleProvider();
    }
    return extra;
  }

  /** "MD5", "SHA1" or another JCA digest name. */
  public static MessageDigestBase getInstance(String name) throws DigestException {
    return new MessageDigestBase(name, null);
  }

  public void reset() throws CryptoException {
    if (md != null) {
      md.reset();
    } else if (mac != null) {
      mac.reset();
    }
  }

  protected void update(byte[] data, int offset, int length) {
    if (md != null) {
      md.update(data, offset, length);
    } else {
      mac.update(data, offset, length);
    }
  }

  /** Finishes the digest of everything given since the last reset. */
  protected byte[] digestBytes() {
    hashValue = md != null ? md.digest() : mac.doFinal();
    return hashValue;
  }

  /** Adds data to the digest under way. */
  public void update(byte[] data) {
    update(data, 0, data.length);
  }

  /** Adds data, returns the digest of everything given, and starts anew. */
  public byte[] digest(byte[] data) throws CryptoException {
    update(data, 0, data.length);
    byte[] result = digestBytes();
    // digest and doFinal already reset the JCA objects. This call also covers subclasses that
    // override reset.
    reset();
    return result;
  }
}
