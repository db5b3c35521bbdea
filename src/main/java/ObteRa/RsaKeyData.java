package ObteRa;

/**
 * RSA key components as unsigned big-endian bytes; the private ones are null for a public key.
 */
class RsaKeyData {
  byte[] modulus;
  byte[] publicExponent;
  byte[] privateExponent;
  /**
   * A null primeP makes setKeyData use modulus and privateExponent alone.
   */
  byte[] primeP;
  byte[] primeQ;
  byte[] primeExponentP;
  byte[] primeExponentQ;
  byte[] crtCoefficient;
}
