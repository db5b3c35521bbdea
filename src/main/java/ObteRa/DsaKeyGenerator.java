/*
 * Converts between the generated DSA key and DsaKeyData, using the magnitude and number helpers
 * for the byte forms.
 */
package ObteRa;

import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;

/**
 * A DSA key pair; signs SHA-1 digests.
 */
class DsaKeyGenerator extends KeyGeneratorBase {
  DsaKeyGenerator() {
    super("DSA");
  }

  DsaKeyData getKeyData(boolean withPrivate) {
    DSAPublicKey pub = (DSAPublicKey) keyPair.getPublic();
    DSAParams params = pub.getParams();
    DsaKeyData data = new DsaKeyData();
    data.y = magnitude(pub.getY());
    data.p = magnitude(params.getP());
    data.q = magnitude(params.getQ());
    data.g = magnitude(params.getG());
    if (withPrivate) data.x = magnitude(((DSAPrivateKey) privateKey).getX());
    return data;
  }

  void setKeyData(DsaKeyData data) throws Exception {
    // Only x, p, q and g are used, because the private key spec has no public value y.
    setPrivateKey(new DSAPrivateKeySpec(number(data.x), number(data.p), number(data.q), number(data.g)));
  }

  /**
   * The signature as r and s, each as long as q.
   */
  byte[] sign(byte[] data) throws Exception {
    // The P1363 format gives r and s joined together, not the DER sequence that plain SHA1withDSA
    // gives.
    return sign("SHA1withDSAinP1363Format", data);
  }
}
