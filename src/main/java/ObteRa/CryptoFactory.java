package ObteRa;

/**
 * Makes the block ciphers of PEM key bodies and fills buffers with random bytes.
 */
class CryptoFactory {
  /**
   * One random source shared by all callers.
   */
  private static final SecureRandomSource2 RANDOM = new SecureRandomSource2();

  /**
   * The cipher by its short name; "3des" is the only one PEM key bodies use.
   */
  static BlockCipher getCipher(String name) {
    if (!name.equals("3des")) throw new IllegalArgumentException("Unsupported cipher: " + name + ".");
    // DESede is the JCA name of triple DES.
    return new BlockCipher("DESede");
  }

  static void setMode(BlockCipher cipher, int mode) {
    // Set directly; nothing checks the value.
    cipher.mode = mode;
  }

  static void setOperation(BlockCipher cipher, int operation) {
    cipher.operation = operation;
  }

  static void fillRandom(byte[] buffer) {
    RANDOM.nextBytes(buffer);
  }
}
