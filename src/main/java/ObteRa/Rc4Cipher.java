/*
 * Encrypts a whole array with RC4 through BlockCipher.transform, passing no parameter spec.
 */
package ObteRa;

/**
 * The RC4 stream cipher.
 */
class Rc4Cipher {
  static byte[] encrypt(byte[] data, byte[] key) throws Exception {
    return BlockCipher.transform("ARCFOUR", false, key, null, data, 0, data.length);
  }
}
