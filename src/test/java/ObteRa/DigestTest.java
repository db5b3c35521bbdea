/*
 * Checks two SHA-1 classes and a RIPEMD-160 class against fixed digests: one-shot hashing of a
 * short and a two-block input, going on after update and clone, and RIPEMD-160 built with a
 * 20-byte key.
 */
package ObteRa;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.Test;

public class DigestTest {
  private static byte[] ascii(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  private static String hex(byte[] b) {
    return HexFormat.of().formatHex(b);
  }

  private static final String ABC_SHA1 = "a9993e364706816aba3e25717850c26c9cd0d89d";
  /**
   * 56 bytes, so the padding byte and 8-byte length no longer fit in one 64-byte block (56 + 9 =
   * 65) and a second block is hashed.
   */
  private static final String LONG = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";

  @Test
  public void sha1OnKnownVectors() throws Exception {
    Sha1Digest d = new Sha1Digest();
    assertEquals(ABC_SHA1, hex(d.digest(ascii("abc"))));
    assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(d.digest(ascii(LONG))));
    Sha1Digest2 d2 = new Sha1Digest2();
    assertEquals(ABC_SHA1, hex(d2.digest(ascii("abc"))));
    assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(d2.digest(ascii(LONG))));
  }

  @Test
  public void sha1GoesOnIncrementallyAndAfterClone() throws Exception {
    Sha1Digest d = new Sha1Digest();
    d.update(ascii("ab"));
    // The clone is taken after "ab"; both objects are then finished with "c", so the second digest
    // only matches if finishing the first left the copy's state untouched.
    Sha1Digest copy = (Sha1Digest) d.clone();
    assertEquals(ABC_SHA1, hex(d.digest(ascii("c"))));
    assertEquals(ABC_SHA1, hex(copy.digest(ascii("c"))));
  }

  @Test
  public void ripeMd160PlainAndKeyed() throws Exception {
    assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hex(new RipeMd160Digest().digest(ascii("abc"))));
    // Twenty bytes of 0x0b go to the keyed constructor, whose digest differs from the plain one
    // for the same class.
    byte[] key = new byte[20];
    java.util.Arrays.fill(key, (byte) 0x0b);
    assertEquals("24cb4bd67d20fc1a5d2ed7732dcc39377f0a5668",
        hex(new RipeMd160Digest(key).digest(ascii("Hi There"))));
  }
}
