package ObteRa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Byte and text conversions. Format codes: 1 is base64, 8 is hexadecimal.
 */
class CodecUtil {
  /**
   * A copy of length bytes from offset; null gives an empty array.
   */
  static byte[] copyRange(byte[] data, int offset, int length) {
    // length is a count: offset 4, length 2 copies bytes 4 and 5.
    return data == null ? DefaultValues.BYTE_ARRAY : ByteUtils.copyOfRange(data, offset, length);
  }

  static String bytesToString(byte[] data) {
    // Always UTF-8; malformed bytes become replacement characters.
    return data == null ? "" : new String(data, StandardCharsets.UTF_8);
  }

  /**
   * True when data holds exactly the expected bytes; null data matches nothing.
   */
  static boolean matchesBytes(byte[] expected, byte[] data) {
    return data != null && Arrays.equals(expected, data);
  }

  static byte[] encode(int format, byte[] data, boolean upperCase) {
    // Any format but 1 is hex.
    String text = format == 1 ? Base64.getEncoder().encodeToString(data) : HexFormat.of().formatHex(data);
    // Only hex changes case, since base64 is case-sensitive.
    return ByteUtils.toBytes(upperCase && format == 8 ? text.toUpperCase() : text);
  }

  /**
   * Decodes text bytes; base64 skips line breaks and other characters outside its alphabet.
   */
  static byte[] decode(int format, byte[] data) {
    // Hex may have white space around it but not inside; an odd digit count throws.
    if (format == 8) return HexFormat.of().parseHex(bytesToString(data).trim());
    // Any format but 8 is base64.
    return Base64.getMimeDecoder().decode(data);
  }

  /**
   * True when data holds a byte that is not printable ASCII text or white space.
   */
  static boolean isBinary(byte[] data) {
    for (int i = 0; i < data.length; i++) {
      int b = data[i] & 0xff;
      // The mask makes bytes 0x80 and up count as binary rather than as negatives.
      if ((b < 0x20 && b != '\r' && b != '\n' && b != '\t') || b > 0x7e) return true;
    }
    return false;
  }

  /**
   * PEM text: BEGIN line with the label between dashes runs, the headers as given, the base64 body in lines of
   * lineLength, and the END line.
   */
  static byte[] wrapPem(byte[] data, String label, int dashes, int lineLength, String headers) {
    String dash = "-".repeat(dashes);
    // The encoder rounds lineLength down to a multiple of 4 and leaves out the last break, so one
    // is added after the body.
    String body = Base64.getMimeEncoder(lineLength, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data);
    // headers go in as given, so they must end with their own line break.
    return ByteUtils.toBytes(dash + "BEGIN " + label + dash + "\r\n" + headers + body + "\r\n" + dash + "END " + label
        + dash + "\r\n");
  }

  static byte[] intToBytes(int value) {
    // Big-endian: 258 gives 00 00 01 02.
    return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
  }
}
