/*
 * Wraps one inner Asn1Element under its own tag, which is 160 unless one is given. encode encodes
 * the inner element into a separate writer and wraps those bytes with the tag. parse reads this
 * element's own part through the base parse and then gives the rest to the inner element. That
 * inner element is a plain Asn1Element unless decodeWith supplied one first.
 */
package ObteRa;

class ChainedCodec
  extends Asn1Element
{
  Asn1Element inner;
  
  public ChainedCodec()
  {
    this.inner = null;
    this.tag = 160;
  }
  
  public ChainedCodec(int tag)
  {
    this.inner = null;
    this.tag = tag;
  }
  
  @Override
  public void encode(EncodedWriter writer)
    throws ComponentException
  {
    EncodedWriter innerWriter = new EncodedWriter();
    // encode needs inner to be set already.
    this.inner.encode(innerWriter);
    innerWriter.wrap(this.tag);
    writer.write(innerWriter.toByteArray());
  }
  
  @Override
  public int parse(byte[] data, int offset)
    throws ComponentException
  {
    if (this.parsed) {
      return offset;
    }
    offset = super.parse(data, offset);
    if (this.inner == null) {
      this.inner = new Asn1Element();
    }
    offset = this.inner.parse(data, offset);
    // While the inner element is still unparsed, finishParse is skipped and the same inner object
    // is kept for the next call.
    if (!this.inner.parsed) {
      return offset;
    }
    return finishParse(data, offset);
  }
  
  public int decodeWith(byte[] data, int offset, Asn1Element element)
    throws ComponentException
  {
    offset = super.parse(data, offset);
    if (this.inner == null) {
      this.inner = element;
    }
    offset = this.inner.parse(data, offset);
    if (!this.inner.parsed) {
      return offset;
    }
    return finishParse(data, offset);
  }
  
  @Override
  protected int parseContent(byte[] data, int offset)
  {
    return offset;
  }
}
