/*
 * An integer element with tag 2, whose value is written with writeInteger and decoded as
 * big-endian two's complement.
 */
package ObteRa;

class SignedIntCodec
  extends Asn1Element
{
  int value;
  
  public SignedIntCodec()
  {
    this.tag = 2;
  }
  
  @Override
  public void encode(EncodedWriter writer)
    throws ComponentException
  {
    writer.writeInteger(this.value, this.tag);
  }
  
  @Override
  protected void decodeContent()
  {
    // One to four content bytes fit an int; any other length is rejected.
    if (this.contentLength > 4 || this.contentLength == 0) {
      throw new ComponentException(DECODE_ERROR_CODE, "Error decoding.");
    }
    // sign-extend from the first content byte
    this.value = ((this.content[0] & 0x80) != 0 ? -1 : 0);
    // For FF 7F the value goes from -1 to -1 after FF and to -129 after 7F. With four bytes, the
    // initial sign fill is shifted out entirely.
    for (int i = 0; i < this.contentLength; i++) {
      this.value = (this.value << 8 | this.content[i] & 0xFF);
    }
  }
}
