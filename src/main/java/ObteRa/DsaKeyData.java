package ObteRa;

/**
 * DSA key components as unsigned big-endian bytes; x is null for a public key.
 */
class DsaKeyData {
  byte[] y;
  /**
   * Only a private key sets x; setKeyData reads it.
   */
  byte[] x;
  byte[] p;
  byte[] g;
  byte[] q;
}
