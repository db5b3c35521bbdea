/*
 * Compresses bytes through a DeflateEngine and writes the output to a ByteSink through a 4096-byte
 * chunk. If a StreamCipher is set, each output byte is first XOR-ed with its key stream. write
 * feeds input, and finish flushes pending output and the sink. close drives the engine to its end,
 * drains what remains and flushes the sink; it does not close the sink.
 */
package ObteRa;

import java.io.IOException;

class DeflaterStream
{
  protected StreamCipher cipher;
  private byte[] chunk;
  protected DeflateEngine deflater;
  protected ByteSink output;
  
  public DeflaterStream(ByteSink output, DeflateEngine deflater)
  {
    this.cipher = null;
    this.chunk = null;
    this.deflater = null;
    this.output = null;
    this.output = output;
    this.chunk = new byte[4096];
    this.deflater = deflater;
  }
  
  public DeflaterStream(ByteSink output)
  {
    this(output, new DefaultDeflateEngine());
  }
  
  public void setLevel(int level)
  {
    // Only a DefaultDeflateEngine takes the level; other engines ignore the call.
    if ((this.deflater instanceof DefaultDeflateEngine)) {
      ((DefaultDeflateEngine)this.deflater).setLevel(level);
    }
  }
  
  private int deflateChunk()
    throws IOException
  {
    int produced = this.deflater.deflate(this.chunk, 0, this.chunk.length);
    writeEncrypted(this.chunk, produced);
    return produced;
  }
  
  public void writeEncrypted(byte[] data, int length)
    throws IOException
  {
    byte b;
    if (this.cipher != null) {
      for (int i = 0; i < length; i++)
      {
        // The key byte is taken before the cipher is updated with the plain byte, and the caller's
        // buffer is overwritten in place.
        b = (byte)(data[i] ^ this.cipher.nextKeyByte());
        this.cipher.update(data[i]);
        data[i] = b;
      }
    }
    if (length > 0) {
      this.output.write(data, 0, length);
    }
  }
  
  public void write(byte[] data, int offset, int length)
    throws IOException
  {
    while (length > 0)
    {
      // Input is fed in slices of at most 1000 bytes, so 2500 bytes go in as 1000, 1000 and 500.
      // Each slice is drained until the engine asks for more.
      int step = length < 1000 ? length : 1000;
      this.deflater.setInput(data, offset, step);
      while (!this.deflater.needsInput())
      {
        int produced = deflateChunk();
        // A chunk that produced nothing while input is still pending means no progress, so the
        // loop ends with an IOException instead of spinning.
        if ((produced <= 0) && (!this.deflater.needsInput())) {
          throw new IOException("Failed to deflate input.");
        }
      }
      offset += step;
      length -= step;
    }
  }
  
  public void finish()
    throws IOException
  {
    this.deflater.startFlush();
    while (!this.deflater.isFlushed()) {
      deflateChunk();
    }
    this.output.flush();
  }
  
  public void close()
    throws IOException
  {
    this.deflater.startFinish();
    while (!this.deflater.isFinished())
    {
      int produced = deflateChunk();
      if ((produced <= 0) && (!this.deflater.isFinished())) {
        // Same no-progress guard as in write, here with code 199.
        throw new CompressionException(199, "Unable to deflate all input.");
      }
    }
    int remaining = this.deflater.drainPending(this.chunk, 0, this.chunk.length);
    if (remaining > 0) {
      writeEncrypted(this.chunk, remaining);
    }
    this.output.flush();
  }
}
