package ObteRa;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A text held as bytes in an encoding (UTF-8 unless set); lengths and ranges count bytes.
 */
public class ContentBuffer {
  private Charset charset = StandardCharsets.UTF_8;
  private byte[] bytes = new byte[0];

  public void setEncoding(String encoding) {
    // Affects later setText and getText calls; bytes already held are read in the new charset, not
    // re-encoded.
    this.charset = Charset.forName(encoding);
  }

  public void setText(String text) {
    this.bytes = text.getBytes(charset);
  }

  public String getText() {
    return new String(bytes, charset);
  }

  /**
   * The bytes from start up to, not including, end.
   */
  public byte[] getBytes(int start, int end) {
    // Offsets count bytes, so a range can split a multi-byte character. An end past the length
    // pads with zero bytes; a start past it throws.
    return Arrays.copyOfRange(bytes, start, end);
  }

  public int length() {
    return bytes.length;
  }
}
