package ObteRa;

/**
 * Byte array helpers.
 */
class ByteUtil {
  /**
   * Returns a copy of the array, so the caller's array can change without touching the copy; null
   * gives the shared empty array.
   */
  static byte[] convert(byte[] data) {
    // Every null input shares one array, so callers must not write into it.
    return data == null ? DefaultValues.BYTE_ARRAY : data.clone();
  }
}
