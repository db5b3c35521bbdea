package ObteRa;

import javax.crypto.spec.IvParameterSpec;

/**
 * Three-key triple DES in CBC mode with PKCS#5 padding.
 */
class TripleDesCipher {
  /**
   * The IV must be 8 bytes, the DES block size; the key is 24 bytes for three keys.
   */
  static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
    return BlockCipher.transform("DESede/CBC/PKCS5Padding", false, key, new IvParameterSpec(iv), data, 0, data.length);
  }
}
