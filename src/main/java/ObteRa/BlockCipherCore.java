/*
 * Sets up Blowfish keys and encrypts single blocks over tables the caller owns. initKey fills P
 * and the four S-boxes from the lazily computed pi words and mixes the key into P. It then
 * rewrites every table with successive encryptions of a running block. processBlock then encrypts
 * 8 bytes with those tables.
 */
package ObteRa;

import java.math.BigInteger;

/**
 * Blowfish on caller-held state: P (18 words) and four 256-word S-boxes. Their initial values
 * are the hexadecimal digits of pi's fraction, computed once here.
 */
final class BlockCipherCore {
  private static int[] piWords;

  private BlockCipherCore() {
  }

  /** 18 + 4 * 256 words of pi's fraction, by Machin's formula in fixed point. */
  private static synchronized int[] piWords() {
    // The words are computed once under the class lock and then reused; initKey copies them out,
    // so the shared array is not changed there.
    if (piWords == null) {
      int words = 18 + 4 * 256;
      // 1042 words need 33344 bits; 64 more guard bits absorb truncation from the integer
      // divisions.
      int bits = 32 * words + 64;
      // Uses pi = 16 arctan(1/5) - 4 arctan(1/239), each arctan scaled by 2^bits.
      BigInteger pi = arctan(5, bits).shiftLeft(4).subtract(arctan(239, bits).shiftLeft(2));
      piWords = new int[words];
      for (int i = 0; i < words; i++) {
        // The integer part 3 lies above bit 31 after the shift, so intValue keeps only the
        // fraction's word i.
        piWords[i] = pi.shiftRight(bits - 32 * (i + 1)).intValue();
      }
    }
    return piWords;
  }

  private static BigInteger arctan(int inverse, int bits) {
    BigInteger x = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(inverse));
    BigInteger square = BigInteger.valueOf((long) inverse * inverse);
    BigInteger sum = x;
    for (int k = 1; x.signum() != 0; k++) {
      x = x.divide(square);
      BigInteger term = x.divide(BigInteger.valueOf(2L * k + 1));
      sum = k % 2 == 1 ? sum.subtract(term) : sum.add(term);
    }
    return sum;
  }

  static void initKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
    int[] pi = piWords();
    System.arraycopy(pi, 0, p, 0, 18);
    int[][] boxes = {s0, s1, s2, s3};
    for (int b = 0; b < 4; b++) {
      System.arraycopy(pi, 18 + 256 * b, boxes[b], 0, 256);
    }
    // Key bytes are taken cyclically, 72 in all; a 5-byte key wraps when k reaches 5.
    for (int i = 0, k = 0; i < 18; i++) {
      int w = 0;
      for (int j = 0; j < 4; j++, k++) {
        w = (w << 8) | (key[k % key.length] & 0xFF);
      }
      p[i] ^= w;
    }
    int[] lr = new int[2];
    int[][] all = {p, s0, s1, s2, s3};
    // Each pair becomes the encryption of the previous pair, starting from zeros, so later
    // encryptions use the tables as already changed; 521 encryptions in all.
    for (int[] table : all) {
      for (int i = 0; i < table.length; i += 2) {
        encrypt(lr, p, s0, s1, s2, s3);
        table[i] = lr[0];
        table[i + 1] = lr[1];
      }
    }
  }

  /** Encrypts the first 8 bytes of block in place (big-endian halves). */
  static void processBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
    int[] lr = new int[2];
    for (int i = 0; i < 8; i++) {
      lr[i / 4] = (lr[i / 4] << 8) | (block[i] & 0xFF);
    }
    encrypt(lr, p, s0, s1, s2, s3);
    for (int i = 0; i < 8; i++) {
      block[i] = (byte) (lr[i / 4] >>> (24 - 8 * (i % 4)));
    }
  }

  private static void encrypt(int[] lr, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
    int l = lr[0];
    int r = lr[1];
    for (int i = 0; i < 16; i++) {
      l ^= p[i];
      r ^= ((s0[l >>> 24] + s1[(l >>> 16) & 0xFF]) ^ s2[(l >>> 8) & 0xFF]) + s3[l & 0xFF];
      int t = l;
      l = r;
      r = t;
    }
    // Writing r first undoes the last round's swap, then P[17] and P[16] are applied.
    lr[0] = r ^ p[17];
    lr[1] = l ^ p[16];
  }
}
