package ObteRa;

/**
 * A byte-at-a-time cipher whose key stream moves on with each plain byte.
 */
interface StreamCipher {
  /** The key byte to combine with the next byte. */
  byte nextKeyByte();

  /** Moves the key state on past one plain byte. */
  void update(byte plain);
}
