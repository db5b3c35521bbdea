/*
 * Gives the RSA public key's parts, modulus before exponent, in sequence order.
 */
package ObteRa;

/**
 * PKCS#1 RSAPublicKey.
 */
class RsaPublicKeyStructure extends DerSequence {
  DerBytes modulus = new DerBytes(2);
  DerBytes publicExponent = new DerBytes(2);

  @Override
  Object[] parts() {
    return new Object[] { modulus, publicExponent };
  }
}
