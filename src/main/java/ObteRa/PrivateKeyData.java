package ObteRa;

import java.math.BigInteger;

/**
 * An RSA private key's numbers and its comment.
 */
class PrivateKeyData {
  BigInteger publicExponent;
  BigInteger modulus;
  BigInteger privateExponent;
  BigInteger primeP;
  BigInteger primeQ;
  BigInteger coefficient;
  String comment;

  void setComment(String comment) {
    // Sets only the comment; the numbers are plain fields set directly.
    this.comment = comment;
  }
}
