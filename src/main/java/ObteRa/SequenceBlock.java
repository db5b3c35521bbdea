/*
 * A three-part ASN.1 SEQUENCE (tag 48): encode writes the leading, middle and trailing elements
 * into a temporary writer and wraps them with the tag, and parseContent reads them back in the
 * same order.
 */
package ObteRa;

class SequenceBlock extends Asn1Element {
    LeadingElement leading = new LeadingElement();
    MiddleElement middle = new MiddleElement();
    TrailingElement trailing = new TrailingElement();

    public SequenceBlock() {
        this.tag = 48;
    }

    /**
     * Same as the default constructor, but the trailing element is built with the given Tracer.
     */
    public SequenceBlock(Tracer trace) {
        this.tag = 48;
        this.trailing = new TrailingElement(trace);
    }

    @Override
    public void encode(EncodedWriter stream)
            throws CodecException {
        EncodedWriter w = new EncodedWriter();
        this.leading.encode(w);
        this.middle.encode(w);
        this.trailing.encode(w);
        w.wrap(this.tag);
        stream.write(w.toByteArray());
    }

    @Override
    protected int parseContent(byte[] buf, int start) {
        int pos = this.leading.parse(buf, start);
        // Returns the position reached so far when a part fails, so later parts stay unparsed and
        // finishParse is not called.
        if (!this.leading.parsed) return pos;
        pos = this.middle.parse(buf, pos);
        if (!this.middle.parsed) return pos;
        pos = this.trailing.parse(buf, pos);
        if (!this.trailing.parsed) return pos;
        return finishParse(buf, pos);
    }
}
