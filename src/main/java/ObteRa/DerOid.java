package ObteRa;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * An OBJECT IDENTIFIER given in dotted form.
 */
class DerOid extends DerElement {
  String value = "";

  DerOid() {
    super(6);
  }

  @Override
  protected byte[] contentBytes() {
    String[] arcs = value.split("\\.");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 1; i < arcs.length; i++) {
      BigInteger arc = new BigInteger(arcs[i]);
      // the first two arcs share one subidentifier
      if (i == 1) arc = arc.add(BigInteger.valueOf(40 * Long.parseLong(arcs[0])));
      int groups = Math.max(1, (arc.bitLength() + 6) / 7);
      for (int g = groups - 1; g >= 0; g--) {
        int bits = arc.shiftRight(7 * g).intValue() & 0x7f;
        out.write(g > 0 ? bits | 0x80 : bits);
      }
    }
    return out.toByteArray();
  }
}
