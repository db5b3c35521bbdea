/*
 * Mutable record of a cipher's working state: key, IV and tag bytes, a buffer window given by
 * offset and length, a stream position and size, parallel position and size arrays, output bytes
 * and indices. Every field is public and starts null or zero, except complete, which starts true.
 */
package ObteRa;

public class CipherState {

   public byte[] key;
   public byte[] iv;
   public byte[] tag;
   public byte[] buffer;
   public int offset;
   public int length;
   public boolean complete;
   public long position;
   public long size;
   public long[] positions;
   public long[] sizes;
   public byte[] output;
   public int[] indices;
   public int count;

   public CipherState() {
      this.key = null;
      this.iv = null;
      this.tag = null;
      this.buffer = null;
      this.offset = 0;
      this.length = 0;
      this.complete = true;
      this.position = 0L;
      this.size = 0L;
      this.positions = null;
      this.sizes = null;
      this.output = null;
      this.indices = null;
      this.count = 0;
   }
}
