package ObteRa;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertificateStoreTest {
  @ClassRule
  public static TemporaryFolder dir = new TemporaryFolder();

  static final String PASS = "storepass";
  static final String LEAF = "CN=Test Leaf, O=Acme";
  static final String CA = "CN=Test CA, O=Acme";
  static File p12;
  static File jks;
  static X509Certificate leaf;
  static X509Certificate ca;

  @BeforeClass
  public static void makeStores() throws Exception {
    p12 = new File(dir.getRoot(), "store.p12");
    jks = new File(dir.getRoot(), "store.jks");
    String csr = new File(dir.getRoot(), "leaf.csr").getPath();
    String cer = new File(dir.getRoot(), "leaf.cer").getPath();
    keytool("-genkeypair", "-alias", "ca", "-dname", CA, "-keyalg", "RSA", "-keysize", "2048", "-ext", "bc:c");
    keytool("-genkeypair", "-alias", "leaf", "-dname", LEAF, "-keyalg", "RSA", "-keysize", "2048");
    keytool("-certreq", "-alias", "leaf", "-file", csr);
    keytool("-gencert", "-alias", "ca", "-infile", csr, "-outfile", cer);
    keytool("-importcert", "-alias", "leaf", "-file", cer);
    keytool("-genkeypair", "-alias", "ec", "-dname", "CN=Test EC", "-keyalg", "EC");
    keytool("-importkeystore", "-srckeystore", p12.getPath(), "-srcstorepass", PASS, "-destkeystore", jks.getPath(),
        "-deststoretype", "JKS", "-deststorepass", PASS);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(Files.newInputStream(p12.toPath()), PASS.toCharArray());
    leaf = (X509Certificate) ks.getCertificate("leaf");
    ca = (X509Certificate) ks.getCertificate("ca");
  }

  static void keytool(String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + "/bin/keytool");
    cmd.addAll(List.of(args));
    if (!cmd.contains("-importkeystore"))
      cmd.addAll(List.of("-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-noprompt"));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, 0, p.waitFor());
  }

  static CertificateStore open(int type, byte[] data) {
    CertificateStore store = new CertificateStore();
    store.setStoreType(type);
    store.setPassword(PASS);
    store.setStoreData(data);
    return store;
  }

  static byte[] path(File f) {
    return f.getPath().getBytes(StandardCharsets.UTF_8);
  }

  static String hex(String algorithm, byte[] data) throws Exception {
    return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance(algorithm).digest(data));
  }

  static byte[] pemBody(String pem) {
    return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
  }

  static String pem(String label, byte[] der) {
    return "-----BEGIN " + label + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + label
        + "-----\n";
  }

  @Test
  public void opensPkcs12FromFileAndFromBytes() throws Exception {
    assertEquals(LEAF, open(2, path(p12)).getCertificateInfo("test leaf", null).getSubject());
    assertEquals(LEAF, open(3, Files.readAllBytes(p12.toPath())).getCertificateInfo("test leaf", null).getSubject());
  }

  @Test
  public void opensJksFromFileAndFromBytes() throws Exception {
    assertEquals(LEAF, open(4, path(jks)).getCertificateInfo("Test Leaf", null).getSubject());
    assertEquals(LEAF, open(5, Files.readAllBytes(jks.toPath())).getCertificateInfo("Test Leaf", null).getSubject());
  }

  @Test
  public void findsBySubjectStarAndThumbprint() throws Exception {
    CertificateStore store = open(2, path(p12));
    assertEquals(ca, store.findCertificate("test ca", null));
    assertNotNull(store.findCertificate("*", null));
    byte[] thumbprint = hex("SHA-1", leaf.getEncoded()).toLowerCase().getBytes(StandardCharsets.US_ASCII);
    assertEquals(leaf, store.findCertificate(null, thumbprint));
    try {
      store.findCertificate("no such subject", null);
      fail();
    } catch (Asn1Exception x) {
      assertEquals(272, x.getCode());
    }
  }

  @Test
  public void findsCertificateInfoByItsPem() throws Exception {
    byte[] text = pem("CERTIFICATE", leaf.getEncoded()).getBytes(StandardCharsets.US_ASCII);
    assertEquals(LEAF, open(2, path(p12)).getCertificateInfo(null, text).getSubject());
  }

  @Test
  public void readsCertificateDetails() throws Exception {
    CertificateInfo info = open(2, path(p12)).getCertificateInfo("Test Leaf", null);
    assertEquals(LEAF, info.getSubject());
    assertEquals(CA, info.getIssuer());
    assertEquals("leaf", info.getAlias());
    assertEquals(hex("SHA-1", leaf.getEncoded()), info.getSha1());
    assertEquals(hex("MD5", leaf.getEncoded()), info.getMd5());
    assertEquals(new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(leaf.getNotAfter()), info.getNotAfter());
    assertEquals("RSA", info.getPublicKeyAlgorithm());
    assertEquals(2048, info.getKeySize());
    assertEquals(leaf.getSerialNumber().toString(16), info.getSerialNumber());
    assertEquals("3", info.getVersion());
  }

  @Test
  public void exportsPublicAndPrivateKeyAsPem() throws Exception {
    CertificateStore store = open(3, Files.readAllBytes(p12.toPath()));
    String pub = store.getPublicKeyPem("Test Leaf", null);
    String priv = store.getPrivateKeyPem("leaf", PASS);
    // standard readers take these labels with X.509 and PKCS#8 bodies
    assertTrue(pub.startsWith("-----BEGIN PUBLIC KEY-----"));
    assertTrue(priv.startsWith("-----BEGIN PRIVATE KEY-----"));
    KeyFactory rsa = KeyFactory.getInstance("RSA");
    PublicKey publicKey = rsa.generatePublic(new X509EncodedKeySpec(pemBody(pub)));
    PrivateKey privateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(pemBody(priv)));
    assertEquals(leaf.getPublicKey(), publicKey);
    Signature s = Signature.getInstance("SHA256withRSA");
    s.initSign(privateKey);
    s.update(new byte[] { 1 });
    byte[] signature = s.sign();
    s.initVerify(publicKey);
    s.update(new byte[] { 1 });
    assertTrue(s.verify(signature));
  }

  @Test
  public void listsTheChain() {
    CertificateStore store = open(2, path(p12));
    CertificateEntry[] chain = store.listCertificates("leaf");
    assertEquals(2, chain.length);
    assertEquals(LEAF, chain[0].getSubject());
    assertEquals(CA, chain[1].getSubject());
    assertTrue(chain[0].hasPrivateKey());
    // an alias with no chain lists nothing
    assertEquals(0, store.listCertificates("no such alias").length);
  }

  @Test
  public void addsAndDeletesAnEntryAndWritesTheStoreBack() throws Exception {
    File copy = dir.newFile();
    Files.copy(p12.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    open(2, path(copy)).addCertificate("extra", ca, null, null, null);
    assertEquals(ca, open(2, path(copy)).getCertificateByAlias("extra"));
    open(2, path(copy)).deleteCertificate("extra");
    assertNull(open(2, path(copy)).getCertificateByAlias("extra"));

    CertificateStore store = open(3, Files.readAllBytes(p12.toPath()));
    PrivateKey key = store.getPrivateKey("leaf", PASS);
    store.addCertificate("copy", leaf, key, PASS, new Certificate[] { leaf, ca });
    assertTrue(open(3, store.getStoreData()).hasKeyEntry("copy"));
  }

  @Test
  public void visitsEachEntryAndNothingWithoutAStore() throws Exception {
    List<String> seen = new ArrayList<String>();
    open(2, path(p12)).visitEntries((type, data, password, alias, subject) -> seen.add(alias + "=" + subject));
    seen.sort(null);
    assertEquals(List.of("ca=" + CA, "ec=CN=Test EC", "leaf=" + LEAF), seen);

    CertificateStore empty = new CertificateStore();
    empty.setCertificate(leaf);
    empty.visitEntries((type, data, password, alias, subject) -> fail());
  }

  @Test
  public void opensTheGivenRangeOfTheDataAndNullClearsIt() throws Exception {
    byte[] store = Files.readAllBytes(p12.toPath());
    byte[] padded = new byte[store.length + 5];
    System.arraycopy(store, 0, padded, 3, store.length);
    CertificateStore s = new CertificateStore();
    s.setStoreType(3);
    s.setPassword(PASS);
    s.loadStoreData(padded, 3, store.length);
    assertEquals(ca, s.findCertificate("Test CA", null));
    assertEquals(KeyStore.getInstance("PKCS12").getProvider().getName(), s.provider);
    s.setStoreData(null);
    assertNull(s.findCertificate("Test CA", null));
  }

  @Test
  public void refusesWrongPasswordAndUnsupportedStoreType() {
    CertificateStore store = new CertificateStore();
    store.setStoreType(2);
    store.setPassword("wrong");
    try {
      store.setStoreData(path(p12));
      fail();
    } catch (Asn1Exception x) {
      assertEquals(271, x.getCode());
    }
    store.setStoreType(0);
    try {
      store.setStoreData(path(p12));
      fail();
    } catch (Asn1Exception x) {
      assertEquals(702, x.getCode());
    }
    try {
      store.setStoreType(13);
      fail();
    } catch (Asn1Exception x) {
      assertEquals(202, x.getCode());
    }
  }

  @Test
  public void createsPkcs12ThatTheJdkOpens() throws Exception {
    byte[] pfx = PkiEncoder.createPkcs12("CN=Made Here", 7, "pw", 2, null, null, new Vector(), 2048, "SHA256");
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(new java.io.ByteArrayInputStream(pfx), "pw".toCharArray());
    String alias = ks.aliases().nextElement();
    X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
    assertEquals("CN=Made Here", cert.getSubjectX500Principal().getName());
    assertEquals(7, cert.getSerialNumber().intValue());
    cert.verify(cert.getPublicKey());
    RSAPublicKey pub = (RSAPublicKey) cert.getPublicKey();
    assertEquals(2048, pub.getModulus().bitLength());
    // the modulus INTEGER carries its sign byte, as in the JDK's own encoding
    byte[] spki = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(pub.getModulus(),
        pub.getPublicExponent())).getEncoded();
    assertTrue(HexFormat.of().formatHex(cert.getEncoded()).contains(HexFormat.of().formatHex(spki)));
    PrivateKey key = (PrivateKey) ks.getKey(alias, "pw".toCharArray());
    Signature s = Signature.getInstance("SHA256withRSA");
    s.initSign(key);
    s.update(new byte[] { 2 });
    byte[] signature = s.sign();
    s.initVerify(cert);
    s.update(new byte[] { 2 });
    assertTrue(s.verify(signature));
  }

  @Test
  public void createsDsaPkcs12WhoseKeySizeIsThatOfP() throws Exception {
    PublicKey dsa = KeyPairGenerator.getInstance("DSA").generateKeyPair().getPublic();
    boolean shortY = false;
    for (int i = 0; i < 30 && !shortY; i++) {
      byte[] pfx = PkiEncoder.createPkcs12("CN=Dsa", 1, PASS, 1, null, dsa, new Vector(), 1024, null);
      CertificateStore store = open(3, pfx);
      X509Certificate cert = store.findCertificate("*", null);
      cert.verify(cert.getPublicKey());
      for (Object half : org.bouncycastle.asn1.ASN1Sequence.getInstance(cert.getSignature())) { // r and s: positive, minimal
        assertEquals(1, org.bouncycastle.asn1.ASN1Integer.getInstance(half).getValue().signum());
      }
      shortY = ((DSAPublicKey) cert.getPublicKey()).getY().bitLength() < 1024;
      assertEquals(1024, store.getCertificateInfo("*", null).getKeySize());
    }
    assertTrue(shortY);
  }

  @Test
  public void signedCertificateNamesTheSignersSubjectAsEncodedAsItsIssuer() throws Exception {
    CertificateEntry signer = new CertificateEntry(2, path(p12), PASS, CA);
    byte[] pfx = PkiEncoder.createPkcs12("CN=Signed", 3, PASS, 1, signer, null, new Vector(), 1024, "SHA256");
    X509Certificate child = open(3, pfx).findCertificate("signed", null);
    assertArrayEquals(ca.getSubjectX500Principal().getEncoded(), child.getIssuerX500Principal().getEncoded());
    child.verify(ca.getPublicKey());
  }

  @Test
  public void refusesToSignWithAnUnsupportedSignerKey() {
    CertificateEntry signer = new CertificateEntry(2, path(p12), PASS, "CN=Test EC");
    try {
      PkiEncoder.createPkcs12("CN=Signed", 2, "pw", 1, signer, null, new Vector(), 2048, "SHA256");
      fail();
    } catch (Exception x) {
      assertTrue(x instanceof Asn1Exception);
    }
  }

  @Test
  public void decryptsAndEncryptsTraditionalPemKeyBody() {
    // written by openssl rsa -des3 -traditional with the password "secret"
    byte[] salt = HexFormat.of().parseHex("4D31E8F7B89B775C");
    byte[] body = Base64.getMimeDecoder().decode(
        "Bkr91idpxl9CsSnifTB7WvM4j7890ppDn2FLyVbpuIZnFG7u3qBNAp9GAJZHOfT/0aMye8judiUktJBKo5Mjgl9lzkNv+OX286L419jqvsCw"
            + "pqoIqqVYh7+/p0XzKrESZZ8o/zIoE1Hpe8uDd5BEq1f5z4MMnZPKnvT6bU5qfr3XTnl08ZRqq8vSJv2vhSG8CL8ZO2MNTKUjpi7uXL0J"
            + "fv/9/NcAqFfm1qYE2cclT8b+Q9eFYOMjfFlpoDn/uepLwQ2qy5Uxg/rnIpydHKcF5dMj0ptj9BMGUM8SIi9N1vVDcs14AVbe3txdpC4a"
            + "2W+LdXIMi5u0aB1X2+QBcTMiM+rucKJ91hfKldSk7beCoqlXcsgGEJ3/VMyD2rb+OG3QVeGUP8X/ZSxZx6T52sjvS+MQu7m7wscX2TpA"
            + "/8Ee2qg=");
    byte[] der = PkiEncoder.decryptCipher(body, "secret", "DES-EDE3-CBC", salt, false);
    assertEquals("fd6942490bedfc555ff308f38880be31b5d0aa4a", HexFormat.of().formatHex(sha1(der)));
    assertArrayEquals(body, PkiEncoder.encryptDes(der, "secret", salt));
  }

  @Test
  public void opensPemKeyStoresFromFileAndBytesWithPlainOrEncryptedKey() throws Exception {
    PrivateKey key = open(2, path(p12)).getPrivateKey("leaf", PASS);
    byte[] rsa = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(key.getEncoded()).parsePrivateKey()
        .toASN1Primitive().getEncoded();
    String certificates = pem("CERTIFICATE", ca.getEncoded()) + pem("CERTIFICATE", leaf.getEncoded());
    File plain = dir.newFile();
    Files.writeString(plain.toPath(), pem("RSA PRIVATE KEY", rsa) + certificates);
    // with Proc-Type and DEK-Info headers, as openssl rsa -des3 -traditional writes it
    byte[] encrypted = (new String(PkiEncoder.encryptPem(rsa, "RSA PRIVATE KEY", PASS)) + certificates).getBytes();
    for (CertificateStore store : new CertificateStore[] { open(6, path(plain)), open(7, encrypted) }) {
      assertEquals(2, store.getCertificateCount());
      assertEquals(LEAF, store.getCertificateAlias("test leaf"));
      assertEquals(hex("SHA-1", leaf.getEncoded()), store.getCertificateInfo("Test Leaf", null).getSha1());
      CertificateEntry[] chain = store.listCertificates("test leaf");
      assertEquals(List.of(LEAF, CA), List.of(chain[0].getSubject(), chain[1].getSubject()));
      assertTrue(chain[0].hasPrivateKey());
      assertFalse(store.hasKeyEntry(CA));
      assertArrayEquals(key.getEncoded(), pemBody(store.getPrivateKeyPem(LEAF, PASS)));
      assertArrayEquals(leaf.getPublicKey().getEncoded(), pemBody(store.getPublicKeyPem("test leaf", null)));
      List<String> seen = new ArrayList<String>();
      store.visitEntries((type, data, password, alias, subject) -> seen.add(alias));
      assertEquals(List.of(CA, LEAF), seen);
    }
    CertificateStore store = new CertificateStore();
    store.setStoreType(7);
    store.setPassword("wrong");
    try {
      store.setStoreData(encrypted);
      fail();
    } catch (Asn1Exception x) {
      assertEquals(271, x.getCode());
    }
    try {
      open(6, path(plain)).deleteCertificate(LEAF);
      fail();
    } catch (Asn1Exception x) {
      assertEquals(287, x.getCode());
    }
  }

  @Test
  public void opensPublicKeyStoresFromPemAndOpenSshLine() throws Exception {
    RSAPublicKey key = (RSAPublicKey) leaf.getPublicKey();
    ByteArrayOutputStream blob = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(blob);
    for (byte[] field : new byte[][] { "ssh-rsa".getBytes(), key.getPublicExponent().toByteArray(),
        key.getModulus().toByteArray() }) {
      out.writeInt(field.length);
      out.write(field);
    }
    File file = dir.newFile();
    Files.writeString(file.toPath(), pem("PUBLIC KEY", key.getEncoded()));
    String line = "ssh-rsa " + Base64.getEncoder().encodeToString(blob.toByteArray()) + " me@host\n";
    CertificateStore ssh = open(9, line.getBytes());
    for (CertificateStore store : new CertificateStore[] { open(8, path(file)), ssh }) {
      assertEquals(key, store.getPublicKey("*", null));
      assertArrayEquals(key.getEncoded(), pemBody(store.getPublicKeyPem("*", null)));
      assertEquals(0, store.getCertificateCount());
      assertFalse(store.hasKeyEntry("*"));
      assertEquals(2048, store.getCertificateInfo("*", null).getKeySize());
    }
    assertEquals("me@host", ssh.getCertificateAlias("*"));
  }

  static byte[] sha1(byte[] data) {
    try {
      return MessageDigest.getInstance("SHA-1").digest(data);
    } catch (Exception x) {
      throw new RuntimeException(x);
    }
  }

  @Test
  public void fileMatcherStopsAtTheEntryWithTheThumbprint() throws Exception {
    FileMatcher matcher = new FileMatcher();
    matcher.setThumbprintFilter(hex("SHA-1", leaf.getEncoded()));
    boolean[] abort = { false };
    matcher.onEntry(ca.getEncoded(), "cert", "ca", "/ca", abort);
    matcher.onEntry(new byte[] { 1, 2 }, "cert", "bad", "/bad", abort);
    assertFalse(abort[0]);
    matcher.onEntry(leaf.getEncoded(), "cert", "leaf", "/leaf", abort);
    assertTrue(abort[0]);
  }

  @Test
  public void pendingOperationRunsTheQueuedRemovalOnceUnderTheOwnersLock() {
    List<Object> calls = new ArrayList<Object>();
    CertificateOwner owner = new CertificateOwner() {
      void processTarget(StoreItem target) { calls.add("target"); }
      void processNamedTarget(String name, StoreItem target) { calls.add("named"); }
      void processRemove(StoreItem target) { calls.add(Thread.holdsLock(lock) ? target : "unlocked"); }
      void processImport(byte[] data, String type, String name, String path, boolean[] flags) { calls.add("import"); }
      void processAlias(String alias) { calls.add("alias"); }
      void processValues(StoreItem target, Object value1, Object value2) { calls.add("values"); }
      void processClear(StoreItem target) { calls.add("clear"); }
    };
    PendingOperation op = new PendingOperation(owner);
    StoreItem item = new StoreItem();
    op.queueRemove(item);
    assertFalse(op.isIdle());
    op.run();
    op.run();
    assertTrue(op.isIdle());
    assertEquals(List.of(item), calls);
  }
}
