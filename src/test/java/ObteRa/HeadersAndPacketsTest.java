package ObteRa;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class HeadersAndPacketsTest {
  /** Folded lines stay in the value, repeated names stay apart, a quoted colon stays in the name, lookups ignore case. */
  @Test
  public void mimeHeadersParseAndFormat() {
    // The folded Content-Type line, the two spellings of X-Tag and the quoted name are the cases
    // the asserts check. The text ends in CRLF so that formatHeaders can give it back unchanged.
    String text = "Content-Type: multipart/mixed;\r\n\tboundary=\"b:1\"\r\nX-Tag: one\r\nx-tag: two\r\n\"A:B\": c\r\n";
    Vector headers = new Vector();
    MimeHeaders.parseHeaders(headers, text);
    assertEquals(4, headers.size());
    assertEquals("multipart/mixed;\r\n\tboundary=\"b:1\"", MimeHeaders.getHeaderValue(headers, "content-type"));
    assertEquals("one", MimeHeaders.getHeaderValue(headers, "X-TAG"));
    // Index 2 is the second X-Tag. getHeaderValue gives the first match, so the later value is
    // read by position.
    assertEquals("two", ((MimeHeader) headers.get(2)).getValue());
    assertEquals("c", MimeHeaders.getHeaderValue(headers, "\"a:b\""));
    // A header that is not there gives the empty string, not null.
    assertEquals("", MimeHeaders.getHeaderValue(headers, "Subject"));
    assertEquals(text, MimeHeaders.formatHeaders(headers));
    assertEquals("Content-Type: multipart/mixed;\tboundary=\"b:1\"\r\nX-Tag: one\r\nx-tag: two\r\n\"A:B\": c",
        MimeHeaders.unfoldLines(text));
  }

  /** A line starting with ':' continues the previous header; as the first line it no longer throws. */
  @Test
  public void mimeHeadersColonLine() {
    Vector headers = new Vector();
    MimeHeaders.parseHeaders(headers, ": orphan\r\nA: 1\r\n: more\r\n");
    assertEquals(2, headers.size());
    assertEquals("orphan", ((MimeHeader) headers.get(0)).getValue());
    assertEquals("1\r\n more", MimeHeaders.getHeaderValue(headers, "a"));
  }

  /** Header skipped on read, strings with a 1-byte length up to 255 bytes, type-length blocks; 256 bytes are refused. */
  @Test
  public void boundedByteBufferRoundTrip() {
    byte[] longest = new byte[255];
    Arrays.fill(longest, (byte) 7);
    BoundedByteBuffer out = new BoundedByteBuffer();
    // 255 bytes is the most a one-byte length can carry. The next write, of 256, must throw.
    out.writeLengthPrefixed(longest);
    try {
      out.writeLengthPrefixed(new byte[256]);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    out.putPrefixedBytes(0x0102, new byte[] {9});
    // 256 is the string with its length byte. 5 is the block: 2 type bytes, 2 length bytes and 1
    // data byte.
    assertEquals(256 + 5, out.getPayloadLength());
    BoundedByteBuffer in = new BoundedByteBuffer(out.toByteArray());
    assertArrayEquals(longest, in.readLengthPrefixed());
    // This skips the type bytes 0x01 0x02. What follows is the two-byte length 1 and then the data
    // byte.
    in.advance(2);
    assertArrayEquals(new byte[] {0, 1, 9}, in.readBytes(3));
    assertFalse(in.hasRemaining());
  }
}
