package ObteRa;

/**
 * A source of random bytes.
 */
public abstract class RandomBytesSource {
  /** Fills the array with random bytes. */
  public abstract void fillBytes(byte[] bytes);
}
