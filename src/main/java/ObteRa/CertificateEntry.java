package ObteRa;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * One certificate of a store: found again by its subject in the store the type, data and password name, with the
 * alias and chain it stands in; or a certificate given by its encoding alone.
 */
public class CertificateEntry {
  private int storeType;
  private byte[] storeData = DefaultValues.BYTE_ARRAY;
  private String password = "";
  private String alias = "";
  private String subject = "";
  private X509Certificate certificate;
  private PrivateKey privateKey;
  private CertificateEntry[] chain;

  /**
   * Takes the first certificate, in any alias's chain, whose subject equals subject exactly; with
   * no match this throws 272.
   */
  public CertificateEntry(int storeType, byte[] storeData, String password, String subject) {
    this.storeType = storeType;
    this.storeData = storeData;
    this.password = password;
    this.subject = subject;
    CertificateStore store = new CertificateStore();
    store.setStoreType(storeType);
    store.setPassword(password);
    store.setStoreData(storeData);
    try {
      for (Enumeration aliases = store.getAliases(); aliases.hasMoreElements();) {
        String name = (String) aliases.nextElement();
        Certificate[] certs = store.getCertificateChain(name);
        // An alias with no chain is searched as a one-element chain of its lone certificate.
        if (certs == null) certs = new Certificate[] { store.getCertificateByAlias(name) };
        for (int i = 0; i < certs.length; i++) {
          if (!(certs[i] instanceof X509Certificate)
              || !((X509Certificate) certs[i]).getSubjectDN().getName().equals(subject)) continue;
          this.alias = name;
          this.certificate = (X509Certificate) certs[i];
          // Only the head of a chain gets the alias's private key, opened with the store password;
          // a match further down has none.
          if (i == 0) this.privateKey = store.getPrivateKey(name, password);
          // The chain starts at the match: a match at index 1 of 3 keeps 2 entries.
          this.chain = new CertificateEntry[certs.length - i];
          this.chain[0] = this;
          for (int j = 1; j < this.chain.length; j++)
            this.chain[j] = new CertificateEntry(((X509Certificate) certs[i + j]).getEncoded());
          return;
        }
      }
    }
    catch (Exception x) {
      // Any failure during the search is reported as 272 with its cause.
      throw new Asn1Exception(272, "Cannot find specified certificate: " + Asn1Exception.describe(x));
    }
    throw new Asn1Exception(272, "Cannot find specified certificate.");
  }

  /**
   * The certificate of the given DER or PEM encoding.
   */
  public CertificateEntry(byte[] entry) {
    // Store type 0, empty store data, password and alias, and no private key.
    this.certificate = PkiEncoder.certificateFromBytes(entry);
    this.subject = certificate.getSubjectDN().getName();
    this.chain = new CertificateEntry[] { this };
  }

  public int getStoreType() {
    return storeType;
  }

  public byte[] getStoreData() {
    return storeData;
  }

  public String getPassword() {
    return password;
  }

  public String getAlias() {
    return alias;
  }

  public String getSubject() {
    return subject;
  }

  /**
   * The SHA-1 thumbprint, in hex.
   */
  public String getThumbprint() {
    return PkiEncoder.encodedDigest("SHA1", getEncoded());
  }

  public byte[] getEncoded() {
    try {
      return certificate.getEncoded();
    }
    catch (Exception x) {
      throw new Asn1Exception(280, "The certificate could not be encoded: " + Asn1Exception.describe(x));
    }
  }

  public PublicKey getPublicKey() {
    return certificate.getPublicKey();
  }

  /**
   * The public key's encoding in base64.
   */
  public String getPublicKeyEncoded() {
    return CodecUtil.bytesToString(CodecUtil.encode(1, getPublicKey().getEncoded(), false));
  }

  public String getKeyAlgorithm() {
    return getPublicKey().getAlgorithm();
  }

  /**
   * 1 for RSA, 2 for DSA, 0 for other keys.
   */
  public int getKeyType() {
    return getKeyAlgorithm().equals("RSA") ? 1 : getKeyAlgorithm().equals("DSA") ? 2 : 0;
  }

  /**
   * The private key, when the certificate heads a key entry the store password opens.
   */
  public PrivateKey getPrivateKey() {
    // Null when the match was not first in its chain, or came from an encoding alone.
    return privateKey;
  }

  public boolean hasPrivateKey() {
    return privateKey != null;
  }

  /**
   * This certificate followed by its issuers, as far as the store holds them.
   */
  public CertificateEntry[] getChain() {
    return chain;
  }
}
