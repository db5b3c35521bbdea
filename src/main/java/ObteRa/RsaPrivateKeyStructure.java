/*
 * Holds the fields of a PKCS#1 RSAPrivateKey as DER parts. parts returns them in the order the
 * structure defines, starting with version and ending with otherPrimeInfos.
 */
package ObteRa;

/**
 * PKCS#1 RSAPrivateKey.
 */
class RsaPrivateKeyStructure extends DerSequence {
  DerInteger version = new DerInteger();
  DerBytes modulus = new DerBytes(2);
  DerBytes publicExponent = new DerBytes(2);
  DerBytes privateExponent = new DerBytes(2);
  DerBytes prime1 = new DerBytes(2);
  DerBytes prime2 = new DerBytes(2);
  DerBytes exponent1 = new DerBytes(2);
  DerBytes exponent2 = new DerBytes(2);
  DerBytes coefficient = new DerBytes(2);
  DerBytes otherPrimeInfos = new DerBytes(0x30);

  @Override
  Object[] parts() {
    return new Object[] { version, modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2,
        coefficient, otherPrimeInfos };
  }
}
