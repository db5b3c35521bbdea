package ObteRa;

/**
 * Base of the key pair settings: the owner and context it was made for, a kind code given by the
 * subclass, and the key size in bits.
 */
class BaseKeyPair {
  /**
   * The owner and context are the caller's objects and are only held here.
   */
  final Object owner;
  final Object context;
  final int kind;
  /**
   * This stays 0 until setKeySize is called.
   */
  int keySize;

  BaseKeyPair(Object owner, Object context, int kind) {
    this.owner = owner;
    this.context = context;
    this.kind = kind;
  }

  void setKeySize(int keySize) {
    this.keySize = keySize;
  }
}
