package ObteRa;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Inflater;
import org.junit.Test;

public class CompressionTest {
  private static byte[] inflate(byte[] raw) throws Exception {
    // Raw deflate without a zlib header or trailer, the form the tests expect DeflaterStream to
    // write.
    Inflater inflater = new Inflater(true);
    inflater.setInput(raw);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    // Stops when inflate returns 0, meaning input ran out or the stream ended, so an unfinished
    // stream yields what it has so far instead of failing.
    for (int n; (n = inflater.inflate(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /** Raw deflate at a changed level, fed in steps: finish() makes what was written readable, close() ends it. */
  @Test
  public void deflaterStreamOutputInflates() throws Exception {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 700; i++) {
      // Scattered three-digit numbers, for example i = 2 gives 15838 % 1000 = 838. The text must
      // stay longer than 2500 bytes, or the second write gets a negative length.
      text.append(i * 7919 % 1000).append(' ');
    }
    byte[] data = text.toString().getBytes(StandardCharsets.US_ASCII);
    // The whole compressed output must fit in 8192 bytes, because ByteSink throws rather than
    // grow.
    ByteSink sink = new ByteSink(8192);
    DeflaterStream stream = new DeflaterStream(sink);
    stream.setLevel(9);
    stream.write(data, 0, 2500);
    stream.finish();
    // After finish() the bytes so far already inflate on their own, and the stream still takes
    // writes.
    assertArrayEquals(Arrays.copyOf(data, 2500), inflate(sink.toByteArray()));
    stream.write(data, 2500, data.length - 2500);
    stream.close();
    assertArrayEquals(data, inflate(sink.toByteArray()));
  }

  /** Bytes the engine still holds at the end go through the cipher like the rest (they went out plain). */
  @Test
  public void deflaterStreamEncryptsTail() throws Exception {
    DeflateEngine engine = new DeflateEngine() {
      public void setInput(byte[] data, int offset, int length) {}
      public boolean needsInput() { return true; }
      public int deflate(byte[] out, int offset, int length) { return 0; }
      public void startFlush() {}
      public boolean isFlushed() { return true; }
      public void startFinish() {}
      public boolean isFinished() { return true; }
      public int drainPending(byte[] out, int offset, int length) {
        out[offset] = 1;
        out[offset + 1] = 2;
        return 2;
      }
    };
    // Room for the two tail bytes only.
    ByteSink sink = new ByteSink(4);
    DeflaterStream stream = new DeflaterStream(sink, engine);
    stream.cipher = new StreamCipher() {
      // With key byte 0x50, tail bytes 1 and 2 must come out as 0x51 and 0x52; unenciphered they
      // would stay 1 and 2.
      public byte nextKeyByte() { return 0x50; }
      public void update(byte plain) {}
    };
    stream.close();
    assertArrayEquals(new byte[] {0x51, 0x52}, sink.toByteArray());
  }

  /** ByteSink writes into its range of the array and refuses to pass it; ByteSource reads a range back. */
  @Test
  public void sinkAndSourceCarryBytes() throws Exception {
    byte[] target = new byte[8];
    // Covers target[2] to target[5], four bytes in all.
    ByteSink sink = new ByteSink(target, 2, 4);
    sink.write(new byte[] {1, 2, 3}, 0, 3);
    sink.write(4);
    try {
      sink.write(5);
      fail();
    } catch (IOException expected) {
    }
    // The refused fifth byte left target[6] untouched.
    assertArrayEquals(new byte[] {0, 0, 1, 2, 3, 4, 0, 0}, target);
    // Reads target[3] to target[5].
    assertArrayEquals(new byte[] {2, 3, 4}, new ByteSource(target, 3, 3).readAllBytes());
  }

  private static byte[] uncompress(String file) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = CompressionTest.class.getResourceAsStream("/lzw/" + file)) {
      LzwDecompressor.decompress(in, out, null, 0);
    }
    return out.toByteArray();
  }

  private static byte[] lines(int count) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < count; i++) {
      // For example, i = 40 gives 1600 % 1009 = 591. This text must match what the .Z resources
      // were made from.
      text.append("line ").append(i * i % 1009).append('\n');
    }
    return text.toString().getBytes(StandardCharsets.US_ASCII);
  }

  /** Files made by ncompress 4.2.4 (`compress -b 12`, `compress -b 16`; codes grow to 11 bits). */
  @Test
  public void lzwDecodesCompressFiles() throws Exception {
    assertArrayEquals(lines(600), uncompress("lines12.Z"));
    assertArrayEquals(lines(600), uncompress("lines16.Z"));
  }

  /** Max bits 9: the codes widen to 10 bits once the table is full, as compress writes and gzip -d reads (lines9.Z);
   * kept at 9 bits (kept9.Z), gzip -d calls the file corrupt, and it does not decode. */
  @Test
  public void lzwWidensNineBitCodesAtTheTableEnd() throws Exception {
    assertArrayEquals(lines(100), uncompress("lines9.Z"));
    try {
      uncompress("kept9.Z");
      fail();
    } catch (RuntimeException expected) {
    }
  }

  /** `compress -b 10` output whose full table is cleared (code 256) and then grows to 10 bits again. */
  @Test
  public void lzwFollowsClearCode() throws Exception {
    // 16 × 1580 + 4 × 3200 = 38080 bytes, which must equal the text clear10.Z was made from.
    String text = "abcdefghijklmnop".repeat(1580) + "abcd".repeat(3200);
    assertArrayEquals(text.getBytes(StandardCharsets.US_ASCII), uncompress("clear10.Z"));
  }
}
