/*
 * Wraps a JDK Cipher for one algorithm name. initDecrypt or initEncrypt stores the operation, key
 * and IV and returns the same object, so calls can be chained. process then builds the
 * transformation string from mode and runs one whole-message operation through transform.
 */
package ObteRa;

import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JDK block cipher with PKCS#5 padding, in ECB (mode 0) or CBC (mode 1), decrypting (operation 1) or
 * encrypting (operation 2).
 */
class BlockCipher {
  private final String algorithm;
  int mode;
  int operation;
  private byte[] key;
  private byte[] iv;

  BlockCipher(String algorithm) {
    this.algorithm = algorithm;
  }

  BlockCipher initDecrypt(byte[] key, byte[] iv) {
    return init(1, key, iv);
  }

  BlockCipher initEncrypt(byte[] key, byte[] iv) {
    return init(2, key, iv);
  }

  private BlockCipher init(int operation, byte[] key, byte[] iv) {
    this.operation = operation;
    this.key = key;
    this.iv = iv;
    return this;
  }

  /**
   * Any mode other than 1 runs ECB and passes no IV, so iv is only read in CBC.
   */
  byte[] process(byte[] data, int offset, int length) throws Exception {
    return transform(algorithm + (mode == 1 ? "/CBC/PKCS5Padding" : "/ECB/PKCS5Padding"), operation == 1,
        key, mode == 1 ? new IvParameterSpec(iv) : null, data, offset, length);
  }

  /**
   * Runs one whole-message JDK cipher operation.
   */
  static byte[] transform(String transformation, boolean decrypt, byte[] key, AlgorithmParameterSpec params,
      byte[] data, int offset, int length) throws Exception {
    Cipher cipher = Cipher.getInstance(transformation);
    // The key's algorithm is the text before the first slash, e.g. "AES" from
    // "AES/CBC/PKCS5Padding".
    SecretKeySpec spec = new SecretKeySpec(key, transformation.split("/")[0]);
    cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, spec, params);
    return cipher.doFinal(data, offset, length);
  }
}
