/*
 * Builds a packet by appending bytes that grow the array, or reads a given packet in order.
 * Multi-byte values are written and read big-endian. Reads check the bytes left first.
 */
package ObteRa;

import java.nio.BufferUnderflowException;
import java.util.Arrays;

/**
 * A packet being built (written at the end) or read (from position), numbers in network byte order.
 */
class PacketBuffer {
  /**
   * May be longer than count; bytes past count are spare space.
   */
  byte[] data;
  int count;
  /**
   * The next byte to read. It stays between 0 and count.
   */
  int position;

  PacketBuffer() {
    this.data = new byte[64];
  }

  PacketBuffer(byte[] packet) {
    this.data = packet;
    this.count = packet.length;
  }

  public int getPayloadLength() {
    return count;
  }

  public byte[] toByteArray() {
    return Arrays.copyOf(data, count);
  }

  void writeByte(int b) {
    if (count == data.length) {
      // Adding 1 lets an empty array from the packet constructor grow too; 64 grows to 129.
      data = Arrays.copyOf(data, count * 2 + 1);
    }
    data[count++] = (byte) b;
  }

  void writeShort(int v) {
    // The high byte goes first. For 0x1234, the bytes are 0x12 then 0x34; writeByte keeps only the
    // low 8 bits.
    writeByte(v >> 8);
    writeByte(v);
  }

  void writeInt(int v) {
    writeShort(v >> 16);
    writeShort(v);
  }

  void writeBytes(byte[] bytes, int offset, int length) {
    for (int i = 0; i < length; i++) {
      writeByte(bytes[offset + i]);
    }
  }

  /** Writes a 4-byte length and the bytes. */
  public void writeLengthPrefixed(byte[] bytes) {
    writeInt(bytes.length);
    writeBytes(bytes, 0, bytes.length);
  }

  void checkAvailable(int n) {
    if (n > count - position) {
      throw new BufferUnderflowException();
    }
  }

  byte readByte() {
    checkAvailable(1);
    return data[position++];
  }

  int readInt() {
    checkAvailable(4);
    int v = 0;
    for (int i = 0; i < 4; i++) {
      // Masking with 0xFF stops sign extension. For example, 00 00 01 02 gives 258.
      v = v << 8 | data[position++] & 0xFF;
    }
    return v;
  }

  /**
   * Throws BufferUnderflowException before moving when fewer than n bytes remain.
   */
  byte[] readBytes(int n) {
    checkAvailable(n);
    position += n;
    // Position has already moved past the bytes, so the copy starts at position minus n.
    return ByteUtils.copyOfRange(data, position - n, n);
  }

  public byte[] readLengthPrefixed() {
    return readBytes(readInt());
  }
}
