package ObteRa;

class CompositeSegment extends Asn1Element {
    HeaderSegment headerPart = new HeaderSegment();
    BodySegment bodyPart = new BodySegment();

    public CompositeSegment() {
        // Tag 48 is used as the outer wrapper for the combined header and body encoding.
        this.tag = 48;
    }

    @Override
    public void encode(EncodedWriter eWriter) throws CodecException {
        // Both parts are encoded into a temporary writer so the tag can wrap their total length.
        EncodedWriter w = new EncodedWriter();
        this.headerPart.encode(w);
        this.bodyPart.encode(w);
        w.wrap(this.tag);
        eWriter.write(w.toByteArray());
    }

    @Override
    protected int parseContent(byte[] inputBuf, int offset) {
        // On partial decode, returns the offset reached so far. The body is decoded only after the
        // header, and finishParse runs only when both are complete.
        int ix = this.headerPart.parse(inputBuf, offset);
        if (!this.headerPart.parsed) {
            return ix;
        }
        ix = this.bodyPart.parse(inputBuf, ix);
        if (this.bodyPart.parsed) {
            return finishParse(inputBuf, ix);
        }
        return ix;
    }
}
