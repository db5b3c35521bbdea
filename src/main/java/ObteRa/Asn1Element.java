package ObteRa;

import java.util.Arrays;

/**
 * DER element parsed incrementally: parse takes the bytes received so far and returns the offset
 * reached; called again with more bytes from that offset, it goes on. A tag of 0 takes any tag.
 * By default the content is kept as raw bytes; constructed elements parse their children in
 * parseContent and end with finishParse.
 */
class Asn1Element {
  /** Decoding error code. */
  static final int DECODE_ERROR_CODE = 446;

  int tag;
  byte[] content = new byte[0];
  int contentLength;
  /** Offset of the first content byte, set once the header is read. */
  int contentStart;
  boolean parsed;
  private boolean headerRead;

  public void encode(EncodedWriter writer) {
    writer.writeElement(content, tag);
  }

  public int parse(byte[] data, int offset) {
    if (parsed) {
      return offset;
    }
    if (!headerRead) {
      if (data.length - offset < 2) {
        return offset;
      }
      int found = readByte(data, offset);
      int n = readByte(data, offset + 1);
      int pos = offset + 2;
      if (n >= 0x80) {
        int count = n & 0x7F;
        if (count == 0 || count > 3) {
          throw new ComponentException(DECODE_ERROR_CODE, "Error decoding: unsupported length.");
        }
        if (data.length - pos < count) {
          return offset;
        }
        for (n = 0; count > 0; count--) {
          n = (n << 8) | readByte(data, pos++);
        }
      }
      if (tag != 0 && found != tag) {
        throw new ComponentException(DECODE_ERROR_CODE, "Error decoding: expected tag " + tag + ", found " + found + ".");
      }
      tag = found;
      contentLength = n;
      contentStart = pos;
      headerRead = true;
      offset = pos;
    }
    return parseContent(data, offset);
  }

  /** Takes the content once all of it is there. */
  protected int parseContent(byte[] data, int offset) {
    if (data.length - offset < contentLength) {
      return offset;
    }
    content = Arrays.copyOfRange(data, offset, offset + contentLength);
    decodeContent();
    return finishParse(data, offset + contentLength);
  }

  /** Runs once the content bytes are filled. */
  protected void decodeContent() {
  }

  /** Ends the element; the content must end exactly here. */
  protected int finishParse(byte[] data, int offset) {
    if (offset != contentStart + contentLength) {
      throw new ComponentException(DECODE_ERROR_CODE, "Error decoding: content does not match its length.");
    }
    parsed = true;
    return offset;
  }

  int readByte(byte[] data, int pos) {
    return data[pos] & 0xFF;
  }
}
