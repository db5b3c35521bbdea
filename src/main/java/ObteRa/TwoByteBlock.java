/*
 * An ASN.1 element with tag 2 that writes its content directly under that tag.
 */
package ObteRa;

class TwoByteBlock extends Asn1Element {
    public TwoByteBlock() {
        this.tag = 2;
    }

    @Override
    public void encode(EncodedWriter stream)
            throws CodecException {
        stream.writeElement(this.content, this.tag);
    }
}
