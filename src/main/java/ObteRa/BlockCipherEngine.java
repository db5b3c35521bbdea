/*
 * Holds the XXTEA primitives over a caller-held 4-word key. expandKey packs the key bytes into k.
 * encryptBlock and decryptBlock convert the block to words, run the rounds and write the words
 * back in place.
 */
package ObteRa;

/**
 * XXTEA (corrected block TEA) on blocks of two or more 32-bit words, little-endian, with a
 * 128-bit key: a longer key is cut to 16 bytes, a shorter one filled with zeros.
 */
final class BlockCipherEngine {
  private static final int DELTA = 0x9e3779b9;

  private BlockCipherEngine() {
  }

  static void expandKey(byte[] key, int[] k) {
    for (int i = 0; i < 4; i++) {
      k[i] = 0;
      for (int j = 3; j >= 0; j--) {
        int at = 4 * i + j;
        // Packs little-endian, with key byte 0 lowest in k[0]; bytes past the key's end count as
        // zero.
        k[i] = (k[i] << 8) | (at < key.length ? key[at] & 0xFF : 0);
      }
    }
  }

  static void encryptBlock(byte[] block, int[] k) {
    int[] v = words(block);
    int n = v.length;
    int sum = 0;
    int z = v[n - 1];
    // The loop runs 6 + 52 / n rounds: 32 for 2 words, 19 for 4 words, and 6 for 53 words or more.
    for (int rounds = 6 + 52 / n; rounds > 0; rounds--) {
      sum += DELTA;
      int e = (sum >>> 2) & 3;
      for (int p = 0; p < n; p++) {
        int y = v[(p + 1) % n];
        // z carries the word just updated, so each word mixes in its freshly changed left
        // neighbour.
        z = v[p] += mx(sum, y, z, p, e, k);
      }
    }
    bytes(v, block);
  }

  static void decryptBlock(byte[] block, int[] k) {
    int[] v = words(block);
    int n = v.length;
    int rounds = 6 + 52 / n;
    // Starts from the sum encryption ended with; int overflow wraps the same way, so rounds *
    // DELTA equals the repeated additions.
    int sum = rounds * DELTA;
    int y = v[0];
    for (; rounds > 0; rounds--) {
      int e = (sum >>> 2) & 3;
      for (int p = n - 1; p >= 0; p--) {
        int z = v[(p + n - 1) % n];
        y = v[p] -= mx(sum, y, z, p, e, k);
      }
      sum -= DELTA;
    }
    bytes(v, block);
  }

  private static int mx(int sum, int y, int z, int p, int e, int[] k) {
    return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
  }

  private static int[] words(byte[] block) {
    if (block.length < 8 || block.length % 4 != 0) {
      throw new IllegalArgumentException("The block must be a multiple of 4 bytes, at least 8.");
    }
    int[] v = new int[block.length / 4];
    for (int i = 0; i < block.length; i++) {
      // Byte i goes into word i / 4 at bit 8 * (i % 4), little-endian.
      v[i / 4] |= (block[i] & 0xFF) << (8 * (i % 4));
    }
    return v;
  }

  private static void bytes(int[] v, byte[] block) {
    for (int i = 0; i < block.length; i++) {
      block[i] = (byte) (v[i / 4] >>> (8 * (i % 4)));
    }
  }
}
