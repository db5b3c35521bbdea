package ObteRa;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The key derivation of traditional PEM key bodies: each block is the digest of the previous block, the password
 * and the first 8 bytes of the salt, once over; the blocks fill the key and then the IV. The unsalted form of
 * zero-IV key files digests the password before the previous block.
 */
class PasswordKeyDeriver {
  private String password = "";
  private byte[] salt;

  void setPassword(String password) {
    this.password = password == null ? "" : password;
  }

  void setSalt(byte[] salt) {
    this.salt = salt;
  }

  /**
   * Fills key and, when given, iv. The hash is 0 for MD5, else SHA-1.
   */
  void deriveKey(int hash, byte[] key, byte[] iv, boolean withoutSalt) throws Exception {
    MessageDigest md = MessageDigest.getInstance(hash == 0 ? "MD5" : "SHA-1");
    // One buffer holds the key bytes, then the IV bytes directly after them.
    byte[] out = new byte[key.length + (iv == null ? 0 : iv.length)];
    byte[] block = DefaultValues.BYTE_ARRAY;
    // Each round adds one digest: 16 bytes for MD5, 20 for SHA-1. A 24-byte key with an 8-byte IV
    // takes two MD5 rounds.
    for (int filled = 0; filled < out.length; filled += block.length) {
      if (!withoutSalt) md.update(block);
      md.update(password.getBytes(StandardCharsets.UTF_8));
      if (withoutSalt) md.update(block);
      else if (salt != null) md.update(salt, 0, Math.min(8, salt.length));
      // digest() also resets md, so each round starts clean.
      block = md.digest();
      System.arraycopy(block, 0, out, filled, Math.min(block.length, out.length - filled));
    }
    System.arraycopy(out, 0, key, 0, key.length);
    if (iv != null) System.arraycopy(out, key.length, iv, 0, iv.length);
  }
}
