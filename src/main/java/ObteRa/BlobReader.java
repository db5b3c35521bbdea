package ObteRa;

import java.util.Arrays;

/**
 * Reads fields of a key blob, each a 4-byte big-endian length and that many bytes.
 */
class BlobReader {
  private final byte[] data;
  private int position;

  BlobReader(byte[] data) {
    this.data = data;
  }

  byte[] readBytes() {
    // Fewer than 4 bytes left for the length is an error, not an empty field.
    if (data.length - position < 4) {
      throw new CodecException(280, "The key blob ends early.");
    }
    int n = 0;
    for (int i = 0; i < 4; i++) {
      n = (n << 8) | (data[position++] & 0xFF);
    }
    // A length with the top bit set reads as negative and is rejected. Example: 00 00 00 03 then
    // three bytes returns those three bytes, with position 7.
    if (n < 0 || n > data.length - position) {
      throw new CodecException(280, "The key blob ends early.");
    }
    position += n;
    return Arrays.copyOfRange(data, position - n, position);
  }
}
