/*
 * Decodes an LZW stream, writes each decoded string to output and reports it to an optional
 * progress listener. After the magic and header flags pass their checks, it reads codes of growing
 * width from a BitReader. Each new dictionary entry is the previous string plus the first byte of
 * the current one. In block mode, code 256 clears the dictionary and restarts at 9 bits.
 */
package ObteRa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LzwDecompressor
{
  private static int[] prefixTable = new int[69019];
  private static int[] suffixTable = new int[69019];
  
  // reads a two-byte magic, a header byte, then LZW codes growing from 9 bits up to the header's limit (to 10 bits
  // when the limit is 9, as compress writes them)
  public static void decompress(InputStream input, OutputStream output, ProgressListener progress, long totalSize)
    throws IOException
  {
    // bytesRead reaches 3 after the three header bytes, because it starts at 1 and gains one per
    // magic byte.
    long bytesRead = 1L;
    int value = input.read();
    if (value < 0) {
      throw new DecompressionException(102, "Unable to read magic number");
    }
    bytesRead += 1L;
    int magic = (value & 0xFF) << 8;
    value = input.read();
    if (value < 0) {
      throw new DecompressionException(102, "Unable to read magic number");
    }
    if (magic + (value & 0xFF) != 8093) {
      throw new DecompressionException(102, "Invalid input magic number.");
    }
    bytesRead += 1L;
    int header = input.read();
    if (header < 0) {
      throw new DecompressionException(102, "Unable to read header");
    }
    boolean blockMode = (header & 0x80) > 0;
    int maxBits = header & 0x1F;
    if (maxBits > 16) {
      throw new DecompressionException(102, "Data compressed with " + maxBits + " but can only handle 16.");
    }
    if ((header & 0x20) > 0) {
      throw new DecompressionException(102, "Header extension bit set");
    }
    if ((header & 0x40) > 0) {
      throw new DecompressionException(102, "Header bit 6 set");
    }
    int codeBits = 9;
    int maxCode = 511;
    int moreInput = 1;
    byte[] previous = null;
    byte[][] dictionary = new byte[1 << maxBits][];
    // Block mode keeps 256 as the clear code, so the first new entry is 257.
    int nextCode = blockMode ? 257 : 256;
    BitReader reader = new BitReader();
    while ((moreInput != 0) || (reader.availableBits() >= codeBits))
    {
      if (nextCode > maxCode)
      {
        reader.skipToBoundary(codeBits);
        reader.compact();
        codeBits++;
        // Each step doubles the range, so 511 becomes 1023 at 10 bits. On reaching maxBits,
        // maxCode becomes 1 << maxBits (4096 for 12 bits). nextCode, capped by the dictionary
        // size, can never pass that value, so growth stops there.
        maxCode = codeBits == maxBits ? 1 << maxBits : (1 + maxCode) * 2 - 1;
      }
      if ((moreInput != 0) && (reader.needsMore(codeBits)))
      {
        int count = reader.fill(input);
        bytesRead += (count > 0 ? count : 0);
        moreInput = count > 0 ? 1 : 0;
      }
      // Stops once input is exhausted and fewer bits than one code remain.
      if ((moreInput == 0) && (reader.availableBits() < codeBits)) {
        break;
      }
      int code = reader.readCode(codeBits);
      if ((blockMode) && (code == 256))
      {
        reader.skipToBoundary(codeBits);
        reader.compact();
        dictionary = new byte[1 << maxBits][];
        nextCode = 257;
        codeBits = 9;
        maxCode = 511;
        previous = null;
      }
      else
      {
        byte[] entry = null;
        if ((code > 255) && (dictionary[code] != null) && (dictionary[code].length > 0)) {
          entry = dictionary[code];
        } else if ((previous != null) && (code > 255) && ((dictionary[code] == null) || (dictionary[code].length == 0))) {
          entry = appendByte(previous, previous[0]);
        } else {
          entry = new byte[] { (byte)code };
        }
        if (progress != null)
        {
          int percent = 0;
          if (totalSize != 0L) {
            // The percentage is bytes read over totalSize, so 250 of 1000 gives 25; a totalSize of
            // 0 reports 0.
            percent = (int)(100L * bytesRead / totalSize);
          }
          progress.onProgress(entry, "", bytesRead, percent);
        }
        if (output != null) {
          output.write(entry);
        }
        // No entry is added for the first code or the first code after a clear, and adding stops
        // once the table is full.
        if ((previous != null) && (nextCode < dictionary.length)) {
          dictionary[(nextCode++)] = appendByte(previous, entry[0]);
        }
        previous = entry;
      }
    }
  }
  
  private static byte[] appendByte(byte[] source, byte last)
  {
    byte[] result = new byte[source.length + 1];
    for (int i = 0; i < source.length; i++) {
      result[i] = source[i];
    }
    result[source.length] = last;
    return result;
  }
}
