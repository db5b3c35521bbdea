/*
 * Derives PKCS#12 key, IV and MAC key bytes with BouncyCastle's generator. It uses the password,
 * salt and digest set beforehand, so the setters must run before any derive call.
 */
package ObteRa;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/**
 * The PKCS#12 key derivation (RFC 7292, appendix B): key (ID 1), IV (ID 2) and MAC key (ID 3) from the password
 * and salt.
 */
class Pkcs12KeyDeriver {
  private byte[] salt;
  /**
   * The default digest name, which is handed to DigestFactory.
   */
  private String digestAlgorithm = "SHA1";
  private String password = "";

  void setSalt(byte[] salt) {
    this.salt = salt;
  }

  void setDigestAlgorithm(String digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
  }

  void setPassword(String password) {
    // A null password is treated as empty.
    this.password = password == null ? "" : password;
  }

  byte[] deriveKey(int iterations, int length) {
    // Length is in bytes; 24 bytes asks for 192 bits.
    return ((KeyParameter) generator(iterations).generateDerivedParameters(length * 8)).getKey();
  }

  byte[] deriveIv(int iterations, int length) {
    // Asks for an 8-bit key along with the IV and returns only the IV.
    return ((ParametersWithIV) generator(iterations).generateDerivedParameters(8, length * 8)).getIV();
  }

  byte[] deriveMacKey(int iterations, int length) {
    // Uses the MAC ID, so the result differs from deriveKey for the same inputs.
    return ((KeyParameter) generator(iterations).generateDerivedMacParameters(length * 8)).getKey();
  }

  /**
   * Each call builds a fresh generator, so each derivation starts from the password, salt and
   * iterations alone. PKCS12PasswordToBytes encodes the password as UTF-16 big-endian with a
   * two-byte zero terminator.
   */
  private PKCS12ParametersGenerator generator(int iterations) {
    PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(DigestFactory.getDigest(digestAlgorithm));
    generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray()), salt, iterations);
    return generator;
  }
}
