/*
 * Exposes an RSA key pair as RsaKeyData byte arrays, loads a private key back from such data, and
 * signs. getKeyData reads the inherited keyPair and privateKey and converts each number with
 * magnitude; setKeyData converts back with number. sign wraps a digest in a DigestInfo before
 * signing it.
 */
package ObteRa;

import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;

/**
 * An RSA key pair; signs with PKCS#1 v1.5.
 */
class RsaKeyGenerator extends KeyGeneratorBase {
  RsaKeyGenerator() {
    super("RSA");
  }

  RsaKeyData getKeyData(boolean withPrivate) {
    RSAPublicKey pub = (RSAPublicKey) keyPair.getPublic();
    RsaKeyData data = new RsaKeyData();
    data.modulus = magnitude(pub.getModulus());
    data.publicExponent = magnitude(pub.getPublicExponent());
    if (withPrivate) {
      // getKeyData(true) needs a private key that carries CRT parts, or this cast throws
      // ClassCastException.
      RSAPrivateCrtKey key = (RSAPrivateCrtKey) privateKey;
      data.privateExponent = magnitude(key.getPrivateExponent());
      data.primeP = magnitude(key.getPrimeP());
      data.primeQ = magnitude(key.getPrimeQ());
      data.primeExponentP = magnitude(key.getPrimeExponentP());
      data.primeExponentQ = magnitude(key.getPrimeExponentQ());
      data.crtCoefficient = magnitude(key.getCrtCoefficient());
    }
    return data;
  }

  void setKeyData(RsaKeyData data) throws Exception {
    // Without primeP, only the modulus and private exponent are used; with it, every CRT field
    // must be present.
    if (data.primeP == null)
      setPrivateKey(new RSAPrivateKeySpec(number(data.modulus), number(data.privateExponent)));
    else
      setPrivateKey(new RSAPrivateCrtKeySpec(number(data.modulus), number(data.publicExponent),
          number(data.privateExponent), number(data.primeP), number(data.primeQ), number(data.primeExponentP),
          number(data.primeExponentQ), number(data.crtCoefficient)));
  }

  /**
   * Signs the digest of data, given as a DigestInfo, with PKCS#1 v1.5 padding.
   */
  byte[] sign(byte[] data, MessageDigestBase digest) throws Exception {
    DigestInfo info = new DigestInfo();
    // The identifier is chosen by the digest's class, and any digest other than MD2, MD5 or
    // SHA-256 gets the last one.
    info.digestAlgorithm.algorithm.value = digest instanceof Md2Digest ? "1.2.840.113549.2.2"
        : digest instanceof Md5Digest ? "1.2.840.113549.2.5"
        : digest instanceof Sha256Digest ? "2.16.840.1.101.3.4.2.1" : "1.3.14.3.2.26";
    info.digest.value = digest.digest(data);
    // NONEwithRSA signs the encoded DigestInfo as given, without hashing it again.
    return sign("NONEwithRSA", info.encode());
  }
}
