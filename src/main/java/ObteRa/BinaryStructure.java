package ObteRa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A typed binary structure: one type byte, then the body a subclass writes in encode and reads
 * back in decode. Integers are big-endian, strings UTF-8.
 */
abstract class BinaryStructure {
  /** Decoding error code. */
  static final int DECODE_ERROR_CODE = 280;

  private int type;
  private boolean decoded;
  private byte[] input;
  private int position;
  protected TextBuffer description = new TextBuffer();

  /** Sets the structure type and whether its values are readable yet. */
  protected void initialize(int type, boolean decoded) {
    this.type = type;
    this.decoded = decoded;
  }

  protected void throw_if_not_decoded() {
    if (!decoded) {
      throw new CodecException(DECODE_ERROR_CODE, "The structure has not been decoded.");
    }
  }

  protected abstract void encode(DataBuffer out) throws CodecException;

  protected abstract void decode() throws CodecException;

  public byte[] getEncoded() throws CodecException {
    DataBuffer out = new DataBuffer();
    writeInt(out, type, 1);
    encode(out);
    return out.getBytes();
  }

  public void decode(byte[] data) throws CodecException {
    input = data;
    position = 0;
    if (readInt(1) != type) {
      throw new CodecException(DECODE_ERROR_CODE, "Error decoding: structure type " + type + " expected.");
    }
    decode();
    decoded = true;
  }

  protected void writeInt(DataBuffer out, int value, int nBytes) {
    byte[] b = new byte[nBytes];
    for (int i = 0; i < nBytes; i++) {
      b[i] = (byte) (value >>> (8 * (nBytes - 1 - i)));
    }
    out.append(b, nBytes);
  }

  protected void writeString(DataBuffer out, String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    out.append(b, b.length);
  }

  protected int readInt(int nBytes) {
    need(nBytes);
    int value = 0;
    for (int i = 0; i < nBytes; i++) {
      value = (value << 8) | (input[position++] & 0xFF);
    }
    return value;
  }

  protected void readBytes(DataBuffer out, int len) {
    need(len);
    out.append(Arrays.copyOfRange(input, position, position + len), len);
    position += len;
  }

  private void need(int n) {
    if (input.length - position < n) {
      throw new CodecException(DECODE_ERROR_CODE, "Error decoding: the data ends early.");
    }
  }

  @Override
  public String toString() {
    description = new TextBuffer();
    description.append("Type: ");
    description.append(type);
    return description.getText();
  }
}
