package ObteRa;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer.
 */
public class FingerprintUtil extends ByteArrayOutputStream {
  public void append(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }

  public void clear() {
    reset();
  }

  /**
   * True when data is the SHA-1 thumbprint of the certificate: its 20 bytes, or their hex text in either case.
   */
  static boolean matchesFingerprint(byte[] certDer, byte[] data) {
    // Null or empty data never matches.
    if (data == null || data.length == 0) return false;
    String thumbprint = PkiEncoder.encodedDigest("SHA1", certDer);
    // The first test reads data as text, trimmed and case-insensitive. The second encodes the raw
    // bytes with CodecUtil format 8 and compares them case-sensitively.
    return thumbprint.equalsIgnoreCase(CodecUtil.bytesToString(data).trim())
        || thumbprint.equals(CodecUtil.bytesToString(CodecUtil.encode(8, data, true)));
  }
}
