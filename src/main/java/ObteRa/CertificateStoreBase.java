package ObteRa;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * The state every certificate store keeps, and the store types a subclass leaves to its base. This base opens no
 * store type itself, so nothing is ever loaded here.
 */
abstract class CertificateStoreBase implements CertificateStoreSpi {
  static final byte[] EMPTY_BYTES = DefaultValues.BYTE_ARRAY;
  static final char[] EMPTY_CHARS = new char[0];

  int storeType;
  String password;
  String provider;
  byte[] certificateData;
  String lookupName;
  boolean active;

  public void setActive(boolean active) {
    this.active = active;
  }

  public void openStore(int storeType, byte[] storeData, String password) {
    throw new Asn1Exception(702, "Functionality not available: cannot open certificate store type \"" + storeType
        + "\" in Java.");
  }

  public int getCertificateCount() {
    return 0;
  }

  public CertificateEntry[] listCertificates(String alias) {
    return new CertificateEntry[0];
  }

  public CertificateInfo getCertificateInfo(String alias, byte[] data) {
    return new CertificateInfo();
  }

  public String getPublicKeyPem(String alias, byte[] data) {
    return "";
  }

  public PublicKey getPublicKey(String alias, byte[] data) {
    return null;
  }

  public String getCertificateAlias(String alias) {
    return null;
  }

  public boolean hasKeyEntry(String alias) {
    return false;
  }

  public PrivateKey getPrivateKey(String alias, String password) {
    return null;
  }

  public String getPrivateKeyPem(String alias, String password) {
    return null;
  }

  public void visitEntries(EntryVisitor visitor) throws Exception {
  }

  public Certificate[] getCertificateChain(String alias) {
    return null;
  }

  public void deleteCertificate(String alias) {
    throw new Asn1Exception(287, "Cannot delete certificate: no certificate store is loaded.");
  }
}
