/*
 * Thin wrapper over a SHA1PRNG SecureRandom; construction throws RuntimeException if that
 * algorithm is unavailable.
 */
package ObteRa;

import java.security.SecureRandom;

/**
 * Simple wrapper for SecureRandom
 */
public class SecureRandomSource2 {

  SecureRandom random;

  public SecureRandomSource2() {
    try {
      random = SecureRandom.getInstance("SHA1PRNG");
    } catch (Exception e) {
      throw new RuntimeException("Failed to initialize random number generator.");
    }
  }

  public void nextBytes(byte[] entropy) {
    random.nextBytes(entropy);
  }

  /**
   * Returns a value from 0 to n-1; n must be positive.
   */
  public int nextInt(int n) {
    return random.nextInt(n);
  }
}
