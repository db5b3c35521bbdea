/*
 * A MessageDigestBase for the "RIPEMD160" algorithm; the no-argument form passes a null key.
 */
package ObteRa;

public class RipeMd160Digest
  extends MessageDigestBase
{
  public RipeMd160Digest()
    throws CryptoException
  {
    this(null);
  }
  
  public RipeMd160Digest(byte[] key)
    throws CryptoException
  {
    super("RIPEMD160", key);
  }
}
