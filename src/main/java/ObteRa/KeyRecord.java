/*
 * Holds one key's fields, and clone builds a fresh record that shares no arrays with the original.
 */
package ObteRa;

class KeyRecord
{
  public long counter = 0L;
  public short flags = 0;
  public byte kind = 0;
  public String label = "";
  public int length = 0;
  public byte mode = 0;
  public byte[] iv = new byte[16];
  public byte[] digest = new byte[20];
  public byte version = 0;
  public byte[] key = new byte[32];
  
  @Override
  public KeyRecord clone()
  {
    KeyRecord copy = new KeyRecord();
    copy.counter = this.counter;
    copy.flags = this.flags;
    copy.kind = this.kind;
    copy.label = this.label;
    copy.length = this.length;
    copy.mode = this.mode;
    // Copies exactly 16, 20 and 32 bytes, so each array must still be at least that long. The
    // label String is shared.
    System.arraycopy(this.iv, 0, copy.iv, 0, 16);
    System.arraycopy(this.digest, 0, copy.digest, 0, 20);
    copy.version = this.version;
    System.arraycopy(this.key, 0, copy.key, 0, 32);
    return copy;
  }
}
