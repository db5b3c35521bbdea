package ObteRa;

/**
 * DER stream for Asn1Object: a writer (no-arg constructor) or a reader over bytes, one element
 * at a time. A child stream read from a parent covers that element's content and knows its tag.
 */
class Asn1Stream extends EncodedWriter {
  /** Decoding error code. */
  static final int DECODE_ERROR_CODE = 280;

  private byte[] data;
  private int position;
  private int end;
  private int type;
  private int contentLength;
  private int flags;

  public Asn1Stream() {
  }

  public Asn1Stream(byte[] data) {
    this(data, 0, data.length, 0);
  }

  private Asn1Stream(byte[] data, int position, int end, int type) {
    this.data = data;
    this.position = position;
    this.end = end;
    this.type = type;
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public int getOffset() {
    return offset;
  }

  public int getLength() {
    return length;
  }

  /** The class and constructed bits of the last element written. */
  public int getFlags() {
    return flags;
  }

  @Override
  public void writeElement(byte[] content, int tag) {
    super.writeElement(content, tag);
    flags = tag & 0xE0;
  }

  @Override
  public void wrap(int tag) {
    super.wrap(tag);
    flags = tag & 0xE0;
  }

  /** Appends the encoded bytes of another stream (buffer, offset, length and its flags). */
  public void write(byte[] buf, int off, int len, int flags) {
    write(buf, off, len);
    this.flags = flags;
  }

  /** Reads the tag and length of the next element. */
  public void readHeader() throws Asn1Exception {
    if (position + 2 > end) {
      throw new Asn1Exception(DECODE_ERROR_CODE, "ASN.1 data ends before an element header.");
    }
    type = data[position++] & 0xFF;
    int n = data[position++] & 0xFF;
    if (n >= 0x80) {
      int count = n & 0x7F;
      if (count == 0 || count > 4 || position + count > end) {
        throw new Asn1Exception(DECODE_ERROR_CODE, "Invalid ASN.1 length.");
      }
      n = 0;
      while (count-- > 0) {
        n = (n << 8) | (data[position++] & 0xFF);
      }
    }
    if (n < 0 || n > end - position) {
      throw new Asn1Exception(DECODE_ERROR_CODE, "ASN.1 length exceeds the data.");
    }
    contentLength = n;
  }

  /** The content of the element whose header was read last. */
  public byte[] readContent() {
    byte[] content = new byte[contentLength];
    System.arraycopy(data, position, content, 0, contentLength);
    position += contentLength;
    return content;
  }

  /** Tag of the element read last (of a child stream: the element it covers). */
  public int getType() {
    return type;
  }

  /** Reads the next element and returns a stream over its content. */
  public Asn1Stream readChild() throws Asn1Exception {
    readHeader();
    Asn1Stream child = new Asn1Stream(data, position, position + contentLength, type);
    position += contentLength;
    return child;
  }

  public boolean isEnd() {
    return position >= end;
  }

  /** Ends reading; content left unread is an error. */
  public void close() throws Asn1Exception {
    if (position != end) {
      throw new Asn1Exception(DECODE_ERROR_CODE, "Unexpected data after the ASN.1 elements.");
    }
  }
}
