package ObteRa;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import org.junit.Test;

public class CipherTest {
  private static byte[] bytes(String hex) {
    return HexFormat.of().parseHex(hex);
  }

  private static String hex(byte[] b) {
    return HexFormat.of().formatHex(b);
  }

  private static final byte[] KEY = bytes("000102030405060708090a0b0c0d0e0f");
  private static final byte[] IV = bytes("0011223344556677");
  private static final byte[] TEXT = "Seventeen bytes!!".getBytes(StandardCharsets.US_ASCII);

  private static XteaCipher xtea(int algorithm, int mode, int padding) {
    XteaCipher c = new XteaCipher();
    c.setAlgorithm(algorithm);
    c.setMode(mode);
    c.setPadding(padding);
    c.setKey(KEY);
    c.setIv(IV);
    return c;
  }

  @Test
  public void xteaCipherRoundTripsInEachAlgorithmModeAndPadding() {
    int[][] settings = {{0, 0}, {1, 0}, {2, 0}, {3, 2}, {4, 2}, {5, 2}, {0, 3}, {0, 4}, {2, 1}};
    for (int algorithm = 0; algorithm < 3; algorithm++) {
      for (int[] s : settings) {
        XteaCipher c = xtea(algorithm, s[0], s[1]);
        byte[] first = c.encrypt(Arrays.copyOf(TEXT, 5), false);
        byte[] sealed = concat(first, c.encrypt(Arrays.copyOfRange(TEXT, 5, TEXT.length), true));
        assertFalse(Arrays.equals(TEXT, Arrays.copyOf(sealed, TEXT.length)));
        byte[] open = c.decrypt(sealed, true);
        assertEquals(c.getAlgorithmName() + "/" + c.getModeName() + "/" + c.getPaddingName(),
            new String(TEXT, StandardCharsets.US_ASCII), new String(open, StandardCharsets.US_ASCII).trim());
      }
    }
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] r = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  @Test
  public void xteaCipherMatchesKnownVectors() {
    String[] expected = {"ab043705808c5d57", "dee9d4d8f7131ed9", "41ea3a0a94baa940"};
    for (int algorithm = 0; algorithm < 3; algorithm++) {
      XteaCipher c = new XteaCipher();
      c.setAlgorithm(algorithm);
      c.setModeName("ECB");
      c.setPaddingName("NONE");
      c.setKey(new byte[16]);
      assertEquals(expected[algorithm], hex(c.encrypt(new byte[8], true)));
    }
  }

  @Test
  public void xteaCipherStringsPasswordsAndStreams() throws Exception {
    XteaCipher c = new XteaCipher();
    c.setAlgorithmName("xtea");
    c.setPassword("secret");
    c.setSaltText("NaCl");
    c.setSigned(true);
    String sealed = c.transform("Grüße");
    byte[] hash = c.getHash();
    assertEquals(hex(new Sha1Digest().digest("Grüße".getBytes(StandardCharsets.UTF_8))), hex(hash));
    assertEquals("Grüße", new String(c.decrypt(Base64.getDecoder().decode(sealed), true), StandardCharsets.UTF_8));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    c.setInputStream(new ByteArrayInputStream("Grüße".getBytes(StandardCharsets.UTF_8)));
    c.setOutputStream(out);
    c.start();
    assertEquals(sealed, Base64.getEncoder().encodeToString(out.toByteArray()));
    c.setPassword("wrong");
    try {
      c.decrypt(Base64.getDecoder().decode(sealed), true);
      fail();
    } catch (ComponentRuntimeException expected) {
    }
    c.setKeyEncoding("hex");
    c.setKeyText("000102030405060708090a0b0c0d0e0f");
    assertArrayEquals(KEY, c.getKey());
  }

  @Test
  public void xteaCipherRefusesAWrongKeySize() {
    XteaCipher c = new XteaCipher();
    try {
      c.setKey(new byte[15]);
      fail();
    } catch (ComponentRuntimeException e) {
      assertTrue(e.getMessage().startsWith("Invalid key size"));
    }
    try {
      c.encrypt(TEXT, true);
      fail();
    } catch (ComponentRuntimeException e) {
      assertEquals("No key or password is set.", e.getMessage());
    }
  }

  @Test
  public void cipherSuiteAndKeyedDecryptorOnAKnownVector() throws Exception {
    CipherSuite suite = new CipherSuite();
    suite.mode = BlockCipherTransform.ECB;
    byte[] zero = new byte[16];
    byte[] iv = new byte[8];
    assertEquals("ab043705808c5d57", hex(suite.createEncryptor(zero, iv).doFinal(new byte[8], 0, 8)));
    assertEquals("0000000000000000", hex(suite.createDecryptor(zero, iv).doFinal(bytes("ab043705808c5d57"), 0, 8)));
  }

  @Test
  public void cipherSuiteRoundTripsInEachModeAndPadding() throws Exception {
    CipherSuite suite = new CipherSuite();
    byte[] key = suite.getKey();
    assertEquals(16, key.length);
    for (int mode = 1; mode <= 4; mode++) {
      for (int padding = 1; padding <= 5; padding++) {
        suite.mode = mode;
        suite.padding = padding;
        byte[] data = padding == 1 && mode <= 2 ? Arrays.copyOf(TEXT, 16) : TEXT;
        BlockTransform enc = suite.createEncryptor(key, suite.getIv());
        byte[] out = new byte[32];
        int n = enc.processBytes(data, 0, 11, out, 0);
        byte[] sealed = concat(Arrays.copyOf(out, n), enc.doFinal(data, 11, data.length - 11));
        byte[] open = suite.createDecryptor(key, suite.getIv()).doFinal(sealed, 0, sealed.length);
        assertEquals(mode + "/" + padding, hex(data), hex(padding == 3 ? Arrays.copyOf(open, data.length) : open));
      }
    }
  }

  @Test
  public void cipherSuiteErrors() throws Exception {
    CipherSuite suite = new CipherSuite();
    suite.padding = BlockCipherTransform.PKCS7;
    try {
      suite.createDecryptor(KEY, IV).doFinal(new byte[8], 0, 8);
      fail();
    } catch (CryptoException expected) {
    }
    suite.padding = BlockCipherTransform.NONE;
    try {
      suite.createEncryptor(KEY, IV).doFinal(TEXT, 0, 5);
      fail();
    } catch (CryptoException expected) {
    }
    try {
      suite.setKey(new byte[257]);
      fail();
    } catch (CryptoException expected) {
    }
  }

  @Test
  public void cipherSuiteIvFollowsTheBlockSize() throws Exception {
    CipherSuite suite = new CipherSuite();
    suite.feedbackSize = 8;
    suite.seedIv();
    assertEquals(8, suite.getIv().length);
  }

  private static String blowfish(String key, String data, int offset) throws Exception {
    byte[] in = bytes(data);
    return hex(new TransformStream(bytes(key), in, offset, in.length - offset).readAllBytes());
  }

  @Test
  public void transformStreamIsBlowfishOnKnownVectors() throws Exception {
    assertEquals("4ef997456198dd78", blowfish("0000000000000000", "0000000000000000", 0));
    assertEquals("51866fd5b85ecb8a", blowfish("ffffffffffffffff", "ffffffffffffffff", 0));
    assertEquals("7d856f9a613063f2", blowfish("3000000000000000", "ff1000000000000001", 1));
    // a short last block is filled with zeros
    assertEquals("4ef997456198dd78", blowfish("0000000000000000", "00", 0));
  }

  private static void writeField(DataOutputStream out, byte[] field) throws Exception {
    out.writeInt(field.length);
    out.write(field);
  }

  @Test
  public void keyParametersReadsAnRsaKeyFromItsBlobs() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(1024);
    RSAPrivateCrtKey k = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
    ByteArrayOutputStream pub = new ByteArrayOutputStream();
    DataOutputStream p = new DataOutputStream(pub);
    writeField(p, "ssh-rsa".getBytes(StandardCharsets.US_ASCII));
    writeField(p, k.getPublicExponent().toByteArray());
    writeField(p, k.getModulus().toByteArray());
    ByteArrayOutputStream priv = new ByteArrayOutputStream();
    DataOutputStream q = new DataOutputStream(priv);
    for (BigInteger n : new BigInteger[] {k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getCrtCoefficient()}) {
      writeField(q, n.toByteArray());
    }
    BlobReader publicBlob = new BlobReader(pub.toByteArray());
    assertEquals("ssh-rsa", new String(publicBlob.readBytes(), StandardCharsets.US_ASCII));
    KeyParameters key = new KeyParameters(publicBlob, new BlobReader(priv.toByteArray()), "work key");
    assertEquals(k.getModulus(), key.modulus);
    assertEquals(k.getModulus(), key.primeP.multiply(key.primeQ));
    assertEquals(k.getPrivateExponent(), key.privateExponent);
    assertEquals(key.primeQ.modInverse(key.primeP), key.coefficient);
    assertEquals("work key", key.comment);
    byte[] garbled = priv.toByteArray();
    garbled[1] ^= 0x40;
    publicBlob = new BlobReader(pub.toByteArray());
    publicBlob.readBytes();
    try {
      new KeyParameters(publicBlob, new BlobReader(garbled), "work key");
      fail();
    } catch (CodecException e) {
      assertEquals(280, e.getCode());
      assertEquals("Error decoding key: password was incorrect.", e.getMessage());
    }
  }
}
