/*
 * An ASN.1 SEQUENCE (tag 48) of two values: encode writes both into a temporary stream and wraps
 * that with the tag, and parse reads the child stream, checks its type and reads both back in the
 * same order.
 */
package ObteRa;

class DualSection extends Asn1Object {
    Asn1Value first = new Asn1Value();
    Asn1Value second = new Asn1Value();

    public DualSection() {
        this.tagNumber = 48;
    }

    @Override
    public void encode(Asn1Stream stream)
            throws Asn1Exception {
        Asn1Stream w = new Asn1Stream();
        this.first.encode(w);
        this.second.encode(w);
        w.wrap(this.tagNumber);
        stream.write(w.getBuffer(), w.getOffset(), w.getLength(), w.getFlags());
    }

    @Override
    public void parse(Asn1Stream stream)
            throws Asn1Exception {
        Asn1Stream sr = stream.readChild();
        checkType(sr);
        this.first.parse(sr);
        this.second.parse(sr);
        sr.close();
    }
}
