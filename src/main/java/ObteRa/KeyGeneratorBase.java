/*
 * Holds one key pair, or just a private key, for the JDK algorithm named at construction, and
 * signs data with that private key. Either generate creates a new pair, or a subclass sets the
 * private key from a key spec. One of them must run before sign.
 */
package ObteRa;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.KeySpec;

/**
 * A key pair of one JDK algorithm, made new or set from its components, that signs.
 */
abstract class KeyGeneratorBase {
  private final String algorithm;
  protected KeyPair keyPair;
  protected PrivateKey privateKey;

  KeyGeneratorBase(String algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * Sets both keyPair and privateKey, so sign can run right after this.
   */
  void generate(int keySize) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
    generator.initialize(keySize);
    keyPair = generator.generateKeyPair();
    privateKey = keyPair.getPrivate();
  }

  /**
   * Replaces only privateKey; keyPair keeps whatever generate last made, or stays null.
   */
  protected void setPrivateKey(KeySpec spec) throws Exception {
    privateKey = KeyFactory.getInstance(algorithm).generatePrivate(spec);
  }

  protected byte[] sign(String signatureAlgorithm, byte[] data) throws Exception {
    Signature signature = Signature.getInstance(signatureAlgorithm);
    // Uses whichever private key was set last, by generate or by setPrivateKey.
    signature.initSign(privateKey);
    signature.update(data);
    return signature.sign();
  }

  /**
   * The unsigned big-endian bytes of a non-negative number.
   */
  static byte[] magnitude(BigInteger value) {
    byte[] bytes = value.toByteArray();
    // Drops the leading sign byte that toByteArray adds when the top bit is set. For example, 255
    // gives {0x00, 0xFF}, which becomes {0xFF}. Zero stays {0x00} because single bytes are kept.
    return bytes.length > 1 && bytes[0] == 0 ? ByteUtils.copyOfRange(bytes, 1, bytes.length - 1) : bytes;
  }

  static BigInteger number(byte[] bytes) {
    // Signum 1 reads the bytes as an unsigned magnitude, which undoes magnitude; an empty array
    // gives zero.
    return new BigInteger(1, bytes);
  }
}
