package ObteRa;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.Vector;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * The state every certificate store keeps, and the store types a subclass leaves to its base: the PEM key stores
 * (type 6 names a file, 7 is its text), certificates with an RSA or DSA private key, and the public-key stores (8 a
 * file, 9 the text), a public-key PEM or an OpenSSH key line. Both are read whole when they open, a key with a
 * DEK-Info header decrypted with the store's password, and cannot be modified. A certificate's alias is its subject;
 * a key without a certificate is named by its comment.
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
  // what an open store of type 6 to 9 holds; keyIndex is the certificate of the key, or -1
  X509Certificate[] certificates = new X509Certificate[0];
  PrivateKey privateKey;
  PublicKey publicKey;
  int keyIndex = -1;
  String keyComment = "";

  public abstract byte[] getStoreData();

  abstract CertificateInfo toCertificateInfo(X509Certificate certificate);

  public void setActive(boolean active) {
    this.active = active;
  }

  public void openStore(int storeType, byte[] storeData, String password) {
    // Only types up to 9 open here; a higher type throws 702.
    if (storeType > 9)
      throw new Asn1Exception(702, "Functionality not available: cannot open certificate store type \"" + storeType
          + "\" in Java.");
    // Cleared first, so a failed open keeps no certificate or key from an earlier store.
    certificates = new X509Certificate[0];
    privateKey = null;
    publicKey = null;
    keyIndex = -1;
    keyComment = "";
    // Even types name a file holding the text; odd types are the text itself, so 6 reads a path
    // and 7 parses the bytes.
    String text = CodecUtil.bytesToString(storeType % 2 == 0
        ? PkiEncoder.readFileBytes(CodecUtil.bytesToString(storeData)) : storeData);
    Vector found = new Vector();
    try {
      // An OpenSSH line gives a public key and its trailing comment; PEM blocks below can replace
      // both.
      RegexReplacer ssh = PkiEncoder.SSH_KEY_PATTERN.matcher(text);
      if (ssh.getMatched()) {
        publicKey = blobKey(CodecUtil.decode(1, ByteUtils.toBytes(ssh.group(2))));
        keyComment = ssh.group(3) == null ? "" : ssh.group(3).trim();
      }
      RegexReplacer pem = PkiEncoder.PEM_PATTERN.matcher(text);
      // Every PEM block is read: certificates add up, while a later key or comment replaces an
      // earlier one.
      for (boolean more = pem.getMatched(); more; more = pem.find()) {
        String label = pem.group(3).toUpperCase();
        byte[] body = PkiEncoder.ensureBinary(ByteUtils.toBytes(pem.group(9)));
        RegexReplacer header = PkiEncoder.PEM_HEADER_PATTERN.matcher(pem.group(8));
        for (boolean next = header.getMatched(); next; next = header.find()) {
          String[] value = header.group(2).trim().split(",");
          // DEK-Info is the cipher name, then the IV in hex; the body is decrypted with the store
          // password before it is parsed.
          if (header.group(1).equalsIgnoreCase("DEK-Info"))
            body = PkiEncoder.decryptCipher(body, password, value[0], CodecUtil.decode(8, ByteUtils.toBytes(value[1])),
                false);
          else if (header.group(1).equalsIgnoreCase("Comment"))
            keyComment = header.group(2).trim().replace("\"", "");
        }
        if (label.equals("CERTIFICATE")) {
          found.add(PkiEncoder.certificateFromBytes(body));
        } else if (label.startsWith("SSH2")) {
          publicKey = blobKey(body);
        } else {
          // PKCS#1 RSA and traditional DSA keys are SEQUENCEs of INTEGERs; the others are PKCS#8 or X.509
          BigInteger[] n = label.startsWith("RSA ") || label.startsWith("DSA ") ? integers(body) : null;
          boolean isPrivate = label.endsWith("PRIVATE KEY");
          Key key = toKey(label.startsWith("RSA PRIVATE") ? new RSAPrivateCrtKeySpec(n[1], n[2], n[3], n[4], n[5], n[6],
              n[7], n[8]) : label.startsWith("DSA PRIVATE") ? new DSAPrivateKeySpec(n[5], n[1], n[2], n[3])
              : label.startsWith("RSA PUBLIC") ? new RSAPublicKeySpec(n[0], n[1])
              : isPrivate ? new PKCS8EncodedKeySpec(body) : new X509EncodedKeySpec(body), isPrivate);
          if (isPrivate) privateKey = (PrivateKey) key;
          // A private key also yields its public key, so the certificate match below works for
          // either.
          publicKey = isPrivate ? publicOf(privateKey) : (PublicKey) key;
        }
      }
    }
    catch (Exception x) {
      // a store that fails to open holds nothing
      privateKey = null;
      publicKey = null;
      // An Asn1Exception passes unchanged; anything else becomes 271 with its cause.
      throw x instanceof Asn1Exception ? (Asn1Exception) x
          : new Asn1Exception(271, "Cannot open certificate store: " + Asn1Exception.describe(x));
    }
    // An empty store fails here, and storeType and password are set only after this check.
    if (found.isEmpty() && publicKey == null)
      throw new Asn1Exception(271, "Cannot open certificate store: it holds no certificate or key.");
    certificates = (X509Certificate[]) found.toArray(certificates);
    // Counting down leaves keyIndex at the first certificate whose key matches.
    for (int i = certificates.length - 1; i >= 0; i--)
      if (certificates[i].getPublicKey().equals(publicKey)) keyIndex = i;
    this.storeType = storeType;
    this.password = password;
  }

  public int getCertificateCount() {
    return certificates.length;
  }

  public Enumeration getAliases() throws KeyStoreException {
    Vector aliases = new Vector();
    for (int i = 0; i < certificates.length; i++)
      aliases.add(certificates[i].getSubjectDN().getName());
    return aliases.elements();
  }

  /**
   * Each entry opens the store again from getStoreData and finds its certificate by subject.
   */
  public CertificateEntry[] listCertificates(String alias) {
    Certificate[] chain = getCertificateChain(alias);
    CertificateEntry[] entries = new CertificateEntry[chain == null ? 0 : chain.length];
    for (int i = 0; i < entries.length; i++)
      entries[i] = new CertificateEntry(storeType, getStoreData(), password,
          ((X509Certificate) chain[i]).getSubjectDN().getName());
    return entries;
  }

  /**
   * The certificate the alias or data names, as CertificateStore.findCertificate finds it; a public-key store
   * describes its key.
   */
  public CertificateInfo getCertificateInfo(String alias, byte[] data) {
    // A key-only store: the alias is the comment and the size is the RSA modulus or DSA p in bits.
    if (certificates.length == 0 && publicKey != null) {
      CertificateInfo out = new CertificateInfo();
      out.setAlias(keyComment);
      out.setPublicKeyAlgorithm(publicKey.getAlgorithm());
      out.setKeySize(publicKey instanceof RSAKey ? ((RSAKey) publicKey).getModulus().bitLength()
          : ((DSAKey) publicKey).getParams().getP().bitLength());
      return out;
    }
    // Null when there is neither alias nor data; with either and no match, find throws.
    X509Certificate certificate = find(alias, data);
    CertificateInfo out = toCertificateInfo(certificate);
    if (certificate != null) out.setAlias(certificate.getSubjectDN().getName());
    return out;
  }

  public String getPublicKeyPem(String alias, byte[] data) {
    PublicKey key = getPublicKey(alias, data);
    return key == null ? "" : CodecUtil.bytesToString(CodecUtil.wrapPem(key.getEncoded(), "PUBLIC KEY", 5, 64, ""));
  }

  /**
   * The key of the certificate the alias or data names; with neither, or no certificate, the store's key.
   */
  public PublicKey getPublicKey(String alias, byte[] data) {
    // find is skipped with no certificates, since it throws when nothing matches.
    X509Certificate certificate = certificates.length == 0 ? null : find(alias, data);
    return certificate != null ? certificate.getPublicKey() : publicKey;
  }

  public String getCertificateAlias(String alias) {
    int i = indexOf(alias);
    // Null when neither a certificate nor the key answers the alias.
    return i >= 0 ? certificates[i].getSubjectDN().getName() : namesKey(alias) ? keyComment : null;
  }

  public boolean hasKeyEntry(String alias) {
    return privateKey != null && namesKey(alias);
  }

  /**
   * The key was decrypted with the store's password when the store opened.
   */
  public PrivateKey getPrivateKey(String alias, String password) {
    return hasKeyEntry(alias) ? privateKey : null;
  }

  public String getPrivateKeyPem(String alias, String password) {
    PrivateKey key = getPrivateKey(alias, password);
    return key == null ? null : CodecUtil.bytesToString(CodecUtil.wrapPem(key.getEncoded(), "PRIVATE KEY", 5, 64, ""));
  }

  public void visitEntries(EntryVisitor visitor) throws Exception {
    for (int i = 0; i < certificates.length; i++) {
      String subject = certificates[i].getSubjectDN().getName();
      // The subject serves as both the alias and the subject to look up.
      visitor.visit(storeType, getStoreData(), password, subject, subject);
    }
  }

  /**
   * The certificate the alias names, then its issuers as far as the store holds them.
   */
  public Certificate[] getCertificateChain(String alias) {
    Vector chain = new Vector();
    // The contains check ends the loop when a certificate issues itself or the chain returns to
    // one already taken.
    for (int i = indexOf(alias); i >= 0 && !chain.contains(certificates[i]);) {
      chain.add(certificates[i]);
      X500Principal issuer = certificates[i].getIssuerX500Principal();
      // Searches from the end, so the last certificate with the issuer's subject wins; -1 ends the
      // chain.
      for (i = certificates.length - 1; i >= 0 && !certificates[i].getSubjectX500Principal().equals(issuer); i--);
    }
    return chain.isEmpty() ? null : (Certificate[]) chain.toArray(new Certificate[0]);
  }

  public void deleteCertificate(String alias) {
    throw new Asn1Exception(287,
        "Cannot delete certificate: PEMKey and PublicKey certificate stores cannot be modified.");
  }

  // "*" names the first certificate, any other alias the first whose subject holds it, ignoring case
  private boolean names(String alias, int i) {
    // A substring match: "test" names "CN=Test CA"; a null or empty alias names nothing.
    return alias != null && alias.length() > 0 && (alias.equals("*")
        || certificates[i].getSubjectDN().getName().toLowerCase().indexOf(alias.toLowerCase()) >= 0);
  }

  private int indexOf(String alias) {
    for (int i = 0; i < certificates.length; i++)
      if (names(alias, i)) return i;
    return -1;
  }

  // the key is named through its certificate, or, when it has none, by "*" or its comment
  private boolean namesKey(String alias) {
    int i = indexOf(alias);
    return i >= 0 ? i == keyIndex : keyIndex < 0 && publicKey != null
        && ("*".equals(alias) || keyComment.equalsIgnoreCase(alias));
  }

  private X509Certificate find(String alias, byte[] data) {
    // With neither alias nor data there is nothing to match: null, not an error.
    if ((alias == null || alias.length() == 0) && (data == null || data.length == 0))
      return null;
    try {
      for (int i = 0; i < certificates.length; i++) {
        byte[] der = certificates[i].getEncoded();
        // data may be the DER itself or a fingerprint of it; the first certificate passing any
        // test wins.
        if (names(alias, i) || CodecUtil.matchesBytes(der, data) || FingerprintUtil.matchesFingerprint(der, data))
          return certificates[i];
      }
    }
    catch (Exception x) {
      throw new Asn1Exception(272, "Cannot find specified certificate: " + Asn1Exception.describe(x));
    }
    // A search that ends without a match throws 272 rather than returning null.
    throw new Asn1Exception(272, "Cannot find specified certificate.");
  }

  private static BigInteger[] integers(byte[] der) {
    // Every element must be an INTEGER; anything else throws.
    ASN1Sequence sequence = ASN1Sequence.getInstance(der);
    BigInteger[] out = new BigInteger[sequence.size()];
    for (int i = 0; i < out.length; i++)
      out[i] = ASN1Integer.getInstance(sequence.getObjectAt(i)).getValue();
    return out;
  }

  // an OpenSSH key blob: the algorithm name, then e and n of an RSA key, or p, q, g and y of a DSA key
  private static PublicKey blobKey(byte[] blob) throws GeneralSecurityException {
    BlobReader reader = new BlobReader(blob);
    // Any algorithm but ssh-rsa is read as DSA.
    boolean rsa = CodecUtil.bytesToString(reader.readBytes()).equals("ssh-rsa");
    BigInteger[] n = new BigInteger[4];
    for (int i = 0; i < (rsa ? 2 : 4); i++)
      n[i] = new BigInteger(1, reader.readBytes());
    // The blob order is e then n, and p, q, g, y, so the specs take n[1] as the modulus and n[3]
    // as y.
    return (PublicKey) toKey(rsa ? new RSAPublicKeySpec(n[1], n[0]) : new DSAPublicKeySpec(n[3], n[0], n[1], n[2]),
        false);
  }

  private static PublicKey publicOf(PrivateKey key) throws GeneralSecurityException {
    // Only CRT RSA keys and DSA keys are handled; any other key fails the cast.
    if (key instanceof RSAPrivateCrtKey) {
      RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) key;
      return (PublicKey) toKey(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()), false);
    }
    DSAParams p = ((DSAPrivateKey) key).getParams();
    // y = g^x mod p: g 2, x 3, p 11 gives 8.
    BigInteger y = p.getG().modPow(((DSAPrivateKey) key).getX(), p.getP());
    return (PublicKey) toKey(new DSAPublicKeySpec(y, p.getP(), p.getQ(), p.getG()), false);
  }

  // the RSA key, or else the DSA key, that the spec gives
  private static Key toKey(KeySpec spec, boolean isPrivate) throws GeneralSecurityException {
    // A spec the RSA factory rejects is tried again as DSA.
    KeyFactory factory = KeyFactory.getInstance("RSA");
    try {
      return isPrivate ? factory.generatePrivate(spec) : factory.generatePublic(spec);
    }
    catch (InvalidKeySpecException x) {
      factory = KeyFactory.getInstance("DSA");
      return isPrivate ? factory.generatePrivate(spec) : factory.generatePublic(spec);
    }
  }
}
