package ObteRa;

/**
 * A primitive element whose content is the given bytes as they are: an INTEGER in two's complement, an OCTET
 * STRING, or a BIT STRING whose first byte is the unused-bits count.
 */
class DerBytes extends DerElement {
  /**
   * Written as given; nothing trims or pads it, so an INTEGER must already be minimal.
   */
  byte[] value = DefaultValues.BYTE_ARRAY;

  DerBytes(int tag) {
    super(tag);
  }

  @Override
  protected byte[] contentBytes() {
    return value;
  }
}
