package ObteRa;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * What a certificate store implementation gives besides the base's lookups.
 */
interface CertificateStoreSpi {
  X509Certificate getCertificate();

  void setCertificate(X509Certificate certificate);

  void addCertificate(String alias, Certificate cert, PrivateKey key, String keyPass, Certificate[] chain);

  void reset();
}
