package ObteRa;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growing run of bytes that can also be read and set as UTF-8 text.
 */
public class DataBuffer {
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

  public String getString() {
    // Invalid UTF-8 sequences decode as the replacement character.
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * A null value empties the buffer.
   */
  public void setString(String value) {
    clear();
    if (value != null) append(ByteUtils.toBytes(value), ByteUtils.toBytes(value).length);
  }

  public boolean equalsString(String value) {
    // Returns false for null, as String.equals does.
    return getString().equals(value);
  }

  public byte[] getBytes() {
    return bytes.toByteArray();
  }

  public int length() {
    return bytes.size();
  }

  /**
   * Appends the first n bytes of the array.
   */
  public void append(byte[] data, int n) {
    // An n larger than the array throws IndexOutOfBoundsException.
    bytes.write(data, 0, n);
  }

  public void clear() {
    // Empties the content but keeps the allocated capacity.
    bytes.reset();
  }
}
