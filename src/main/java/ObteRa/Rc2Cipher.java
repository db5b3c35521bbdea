package ObteRa;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2 in CBC mode with PKCS#5 padding and the given effective key bits.
 */
class Rc2Cipher {
  static byte[] encrypt(byte[] data, byte[] key, byte[] iv, int effectiveBits) throws Exception {
    // effectiveBits sets RC2's effective key size, apart from the key's byte length.
    return BlockCipher.transform("RC2/CBC/PKCS5Padding", false, key, new RC2ParameterSpec(effectiveBits, iv), data, 0,
        data.length);
  }
}
