package ObteRa;

/**
 * An OCTET STRING (tag 4).
 */
class BaseRecord extends DerBytes {
  BaseRecord() {
    super(4);
  }

  /**
   * The given array is kept as the value, not copied.
   */
  BaseRecord(byte[] value) {
    this();
    this.value = value;
  }
}
