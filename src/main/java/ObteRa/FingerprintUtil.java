package ObteRa;

/**
 * Certificate thumbprints.
 */
class FingerprintUtil {
  /**
   * True when data is the SHA-1 thumbprint of the certificate: its 20 bytes, or their hex text in either case.
   */
  static boolean matchesFingerprint(byte[] certDer, byte[] data) {
    if (data == null || data.length == 0) return false;
    String thumbprint = PkiEncoder.encodedDigest("SHA1", certDer);
    return thumbprint.equalsIgnoreCase(CodecUtil.bytesToString(data).trim())
        || thumbprint.equals(CodecUtil.bytesToString(CodecUtil.encode(8, data, true)));
  }
}
