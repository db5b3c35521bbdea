package ObteRa;

import java.io.ByteArrayOutputStream;

/**
 * A constructed element (a SEQUENCE unless told otherwise) whose content is its parts' encodings in order.
 */
abstract class DerSequence extends DerElement {
  DerSequence() {
    // 0x30 is a constructed SEQUENCE; DerList passes its own tag.
    super(0x30);
  }

  abstract Object[] parts();

  @Override
  protected byte[] contentBytes() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Object[] parts = parts();
    for (int i = 0; i < parts.length; i++) {
      // Absent fields leave no bytes. Parts that are not a DerElement are always written.
      if (parts[i] instanceof DerElement && !((DerElement) parts[i]).present) continue;
      // A part that is not an Asn1Object throws ClassCastException.
      out.writeBytes(((Asn1Object) parts[i]).getEncoded());
    }
    return out.toByteArray();
  }
}
