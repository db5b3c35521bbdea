package ObteRa;

import java.math.BigInteger;

/**
 * An INTEGER held as an int.
 */
class DerInteger extends DerElement {
  int value;

  DerInteger() {
    super(2);
  }

  @Override
  protected byte[] contentBytes() {
    // Minimal two's complement: 128 becomes 00 80, and -1 becomes FF.
    return BigInteger.valueOf(value).toByteArray();
  }
}
