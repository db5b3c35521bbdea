/*
 * Holds the details of one certificate as independent getter and setter pairs, with no checks
 * between fields. Each string starts empty, encoded starts as the shared empty array, extensions
 * as an empty Vector and keySize as 0, so a getter returns null only after a setter stored null.
 * CertificateStoreBase fills one through toCertificateInfo and then sets the alias to the subject;
 * for a store holding only a public key, it sets just the alias (the key comment), the key
 * algorithm and the key size.
 */
package ObteRa;

import java.util.Vector;

/**
 * The details of one certificate.
 */
public class CertificateInfo {
  private byte[] encoded = DefaultValues.BYTE_ARRAY;
  private String md5 = "";
  private String sha1 = "";
  private String notBefore = "";
  private String notAfter = "";
  private Vector extensions = new Vector();
  private String issuer = "";
  private String alias = "";
  private String publicKeyAlgorithm = "";
  /**
   * Bit length of the RSA modulus or DSA prime p, as CertificateStoreBase computes it; a 2048-bit
   * modulus gives 2048.
   */
  private int keySize;
  private String serialNumber = "";
  private String signatureAlgorithm = "";
  private String subject = "";
  private String version = "";

  public byte[] getEncoded() { return encoded; }
  /**
   * Keeps the caller's array itself, so later changes to it show through getEncoded.
   */
  public void setEncoded(byte[] encoded) { this.encoded = encoded; }
  public String getMd5() { return md5; }
  public void setMd5(String md5) { this.md5 = md5; }
  public String getSha1() { return sha1; }
  public void setSha1(String sha1) { this.sha1 = sha1; }
  public String getNotBefore() { return notBefore; }
  public void setNotBefore(String notBefore) { this.notBefore = notBefore; }
  public String getNotAfter() { return notAfter; }
  public void setNotAfter(String notAfter) { this.notAfter = notAfter; }
  public Vector getExtensions() { return extensions; }
  public void setExtensions(Vector extensions) { this.extensions = extensions; }
  public String getIssuer() { return issuer; }
  public void setIssuer(String issuer) { this.issuer = issuer; }
  public String getAlias() { return alias; }
  public void setAlias(String alias) { this.alias = alias; }
  public String getPublicKeyAlgorithm() { return publicKeyAlgorithm; }
  public void setPublicKeyAlgorithm(String publicKeyAlgorithm) { this.publicKeyAlgorithm = publicKeyAlgorithm; }
  public int getKeySize() { return keySize; }
  public void setKeySize(int keySize) { this.keySize = keySize; }
  public String getSerialNumber() { return serialNumber; }
  public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
  public String getSignatureAlgorithm() { return signatureAlgorithm; }
  public void setSignatureAlgorithm(String signatureAlgorithm) { this.signatureAlgorithm = signatureAlgorithm; }
  public String getSubject() { return subject; }
  public void setSubject(String subject) { this.subject = subject; }
  public String getVersion() { return version; }
  public void setVersion(String version) { this.version = version; }
}
