package ObteRa;

import java.io.IOException;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An OBJECT IDENTIFIER given in dotted form, encoded by BouncyCastle.
 */
class DerOid extends DerElement {
  String value = "";

  DerOid() {
    super(6);
  }

  @Override
  public void encode(Asn1Stream s) {
    try {
      // BouncyCastle writes the whole element, including tag and length, so writeElement is not
      // used.
      s.write(new ASN1ObjectIdentifier(value).getEncoded());
    } catch (IOException e) {
      throw new Asn1Exception(e);
    }
  }
}
