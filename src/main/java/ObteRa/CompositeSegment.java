package ObteRa;

class CompositeSegment extends SegmentBase {
    HeaderSegment headerPart = new HeaderSegment();
    BodySegment bodyPart = new BodySegment();

    public CompositeSegment() {
        // Tag 48 is used as the outer wrapper for the combined header and body encoding.
        this.tag = 48;
    }

    @Override
    public void encode(EncodedWriter eWriter) throws EncodeException {
        // Both parts are encoded into a temporary writer so the tag can wrap their total length.
        EncodedWriter rt = new EncodedWriter();
        this.headerPart.encode(rt);
        this.bodyPart.encode(rt);
        rt.wrapWithTag(this.tag);
        eWriter.write(rt.toByteArray());
    }

    @Override
    protected int skipRecord(byte[] inputBuf, int offset) {
        // On partial decode, returns the offset reached so far. The body is decoded only after the
        // header, and finishDecode runs only when both are complete.
        int ix = this.headerPart.decode(inputBuf, offset);
        if (!this.headerPart.decoded) {
            return ix;
        }
        ix = this.bodyPart.decode(inputBuf, ix);
        if (this.bodyPart.decoded) {
            return finishDecode(inputBuf, ix);
        }
        return ix;
    }
}
