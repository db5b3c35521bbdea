package ObteRa;

/**
 * Shared default values.
 */
class DefaultValues {
  /**
   * Zero length, so its content cannot be changed by anyone sharing it.
   */
  static final byte[] BYTE_ARRAY = new byte[0];
}
