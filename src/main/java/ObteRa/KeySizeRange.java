package ObteRa;

/**
 * Legal sizes in bits: from minBits to maxBits in steps of stepBits.
 */
class KeySizeRange {
  final int minBits;
  final int maxBits;
  final int stepBits;

  KeySizeRange(int minBits, int maxBits, int stepBits) {
    this.minBits = minBits;
    this.maxBits = maxBits;
    this.stepBits = stepBits;
  }

  boolean allows(int bits) {
    // stepBits must not be 0. With 512..1024 step 64, 576 passes and 600 fails.
    return bits >= minBits && bits <= maxBits && (bits - minBits) % stepBits == 0;
  }
}
