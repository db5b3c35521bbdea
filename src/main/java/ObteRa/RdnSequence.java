/*
 * Encodes and decodes an ordered list of RelativeDistinguishedName entries as one constructed
 * element with tag 0x30.
 */
package ObteRa;

import java.util.Vector;

class RdnSequence extends Asn1Object {

  /**
   * Raw Vector; encode rejects any element that is not a RelativeDistinguishedName.
   */
  Vector entries = new Vector();

  public RdnSequence() {
    tagNumber = 0x30;
  }

  public void addEntry(RelativeDistinguishedName rdn) {
    entries.add(rdn);
  }

  /**
   * Encodes each entry into a scratch stream, wraps the result once with the tag, then copies it
   * into output.
   */
  @Override
  public void encode(Asn1Stream output) throws Asn1Exception {
    
    Asn1Stream stream = new Asn1Stream();
    
    for (int i = 0; i < entries.size(); i++) {
      // A single bad entry aborts the whole encode with TYPE_ERROR_CODE.
      if (!(entries.get(i) instanceof RelativeDistinguishedName)) {
        throw new Asn1Exception(TYPE_ERROR_CODE,
            "Type validation error in RDNSequence.");
      }
      RelativeDistinguishedName rn = (RelativeDistinguishedName) entries.get(i);
      rn.encode(stream);
    }
    
    stream.wrap(tagNumber);
    output.write(stream.getBuffer(), stream.getOffset(), stream.getLength(), stream.getFlags());
  }

  @Override
  public void parse(Asn1Stream input) throws Asn1Exception {
    Asn1Stream stream = input.readChild();
    // Compares the tag exactly, unlike checkTag, which ignores bit 0x20.
    checkType(stream);

    // Parsing replaces any entries added earlier.
    entries = new Vector();

    while (!stream.isEnd()) {
      RelativeDistinguishedName rdn = new RelativeDistinguishedName();
      rdn.parse(stream);
      entries.add(rdn);
    }

    stream.close();
  }
}
