/*
 * Holds the settings of one block-cipher session and runs data through a BouncyCastle cipher built
 * lazily from them. Encrypt, decrypt, transform and start all go through run, which builds the
 * cipher on the first chunk of a message, feeds later chunks into it and finishes it on a chunk
 * marked last. Changing algorithm, mode, padding, password, key, IV or salt calls reset, so the
 * next chunk starts a fresh message. start pumps the input stream to the output stream, and the
 * listeners hear of each processed chunk and of stream failures.
 */
package ObteRa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.TEAEngine;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.CTSBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO10126d2Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.X923Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * XXTEA, XTEA and TEA on 64-bit blocks with a 128-bit key (codes as in XteaCipher), through
 * BouncyCastle's modes and paddings; XXTEA is BlockCipherEngine. Without a key, key and IV come
 * from the password and salt (PBKDF2-HMAC-SHA1, 1000 rounds). Key, IV and salt bytes are read in
 * the key encoding ("", "hex" or "base64"); transform gives ciphertext text in the encoding
 * ("" or "base64", or "hex"). Option set means transform and start decrypt. While signed, the
 * SHA-1 of the plaintext of each finished message is kept as the hash.
 */
class XteaEngine {
  private static final int KEY_SIZE = 16;
  private static final int BLOCK_SIZE = 8;
  /**
   * PBKDF2 round count, used only when no key is set and the key comes from the password.
   */
  private static final int ITERATIONS = 1000;

  /** Set while defaults are applied: an empty key or IV is then accepted. */
  boolean initializing;
  private final CipherEventListener progress;
  private final CipherEventListener status;
  /**
   * True means decrypt for transform and start. It does not reset by itself; run notices the
   * change of direction instead.
   */
  private boolean option;
  private int algorithm;
  private int mode;
  private int padding;
  private String password = "";
  private byte[] key = new byte[0];
  private byte[] iv = new byte[0];
  private byte[] salt = new byte[0];
  private String keyEncoding = "";
  private String encoding = "";
  private boolean signed;
  private boolean authenticated;
  private byte[] hash = new byte[0];
  private InputStream input;
  private OutputStream output;
  /**
   * The cipher of the message under way. Null means the next run call builds a new one and resets
   * the digest and counters.
   */
  private BufferedBlockCipher cipher;
  private boolean cipherEncrypts;
  private Sha1Digest digest = new Sha1Digest();
  /**
   * Counts input bytes and run calls within the current message, for the progress listener.
   */
  private long bytes;
  private int records;

  XteaEngine(CipherEventListener progress, CipherEventListener status) {
    this.progress = progress;
    this.status = status;
  }

  void setOption(boolean decrypt) throws ComponentException {
    option = decrypt;
  }

  void setAlgorithm(int value) throws ComponentException {
    // Accepts codes 0 to 2; anything else throws before the value or the cipher is touched.
    algorithm = checkCode(value, 2, "algorithm");
  }

  void setMode(int value) throws ComponentException {
    mode = checkCode(value, 5, "mode");
  }

  void setPadding(int value) throws ComponentException {
    padding = checkCode(value, 4, "padding");
  }

  private int checkCode(int value, int max, String what) throws ComponentException {
    if (value < 0 || value > max) {
      throw new ComponentException("Invalid " + what + " code " + value + ".");
    }
    // A valid code still drops any message under way, so a half-processed stream cannot go on
    // under new settings.
    reset();
    return value;
  }

  void setPassword(String value) throws ComponentException {
    password = value == null ? "" : value;
    reset();
  }

  void setKey(byte[] value) throws ComponentException {
    // The bytes are decoded with the key encoding current at this call, so setKeyEncoding must
    // come first. With "hex", 32 hex characters give the 16 bytes needed.
    key = sized(value, KEY_SIZE, "key");
  }

  void setIv(byte[] value) throws ComponentException {
    iv = sized(value, BLOCK_SIZE, "IV");
  }

  private byte[] sized(byte[] value, int size, String what) throws ComponentException {
    byte[] b = decode(value, keyEncoding);
    // Only exact sizes pass; an empty value is allowed only while initializing, and an empty key
    // then means the key is derived from the password.
    if (b.length != size && !(initializing && b.length == 0)) {
      throw new ComponentException("Invalid " + what + " size: the " + what + " must be " + size + " bytes.");
    }
    reset();
    return b;
  }

  void setSalt(byte[] value) throws ComponentException {
    // The salt has no size rule, and an empty salt is still passed to PBKDF2.
    salt = decode(value, keyEncoding);
    reset();
  }

  void setKeyEncoding(String value) throws ComponentException {
    keyEncoding = checkEncoding(value);
  }

  void setEncoding(String value) throws ComponentException {
    encoding = checkEncoding(value);
  }

  private static String checkEncoding(String value) throws ComponentException {
    // Null counts as "" and matching ignores case, so "HEX" is stored as "hex".
    String e = value == null ? "" : value.toLowerCase();
    if (!e.equals("") && !e.equals("hex") && !e.equals("base64")) {
      throw new ComponentException("Unsupported encoding '" + value + "'.");
    }
    return e;
  }

  void setSigned(boolean value) throws ComponentException {
    signed = value;
  }

  void setAuthenticated(boolean value) throws ComponentException {
    authenticated = value;
  }

  void setInputStream(InputStream value) throws ComponentException {
    input = value;
  }

  void setOutputStream(OutputStream value) throws ComponentException {
    output = value;
  }

  int getAlgorithm() {
    return algorithm;
  }

  int getMode() {
    return mode;
  }

  int getPadding() {
    return padding;
  }

  String getPassword() {
    return password;
  }

  byte[] getKey() {
    // Getters return copies, so callers cannot change the stored key, IV, salt or hash.
    return key.clone();
  }

  byte[] getIv() {
    return iv.clone();
  }

  byte[] getSalt() {
    return salt.clone();
  }

  String getSaltText() {
    // With no key encoding the raw salt bytes are read as UTF-8 text rather than base64, because
    // base64ByDefault is false.
    return encode(salt, keyEncoding, false);
  }

  String getEncoding() {
    return encoding;
  }

  byte[] getHash() {
    return hash.clone();
  }

  boolean isSigned() {
    return signed;
  }

  boolean isAuthenticated() {
    return authenticated;
  }

  String transform(String value) throws ComponentException {
    if (option) {
      // Decryption reads the text as ASCII in the ciphertext encoding, with "" meaning base64,
      // mirroring the default used when encrypting below; the plaintext is read back as UTF-8.
      return new String(decrypt(decode(value.getBytes(StandardCharsets.US_ASCII), encoding.isEmpty() ? "base64" : encoding), true),
          StandardCharsets.UTF_8);
    }
    // The whole string is one message, marked last, so padding is applied and the cipher is
    // cleared afterwards.
    return encode(encrypt(value.getBytes(StandardCharsets.UTF_8), true), encoding, true);
  }

  byte[] encrypt(byte[] data, boolean isLast) throws ComponentException {
    return run(true, data, isLast);
  }

  byte[] decrypt(byte[] data, boolean isLast) throws ComponentException {
    return run(false, data, isLast);
  }

  /** Drops a message under way; the next call starts a new one. */
  void reset() throws ComponentException {
    // The cipher is dropped but not the key, IV or salt, so the next message reuses the same
    // settings and, with an IV, starts from the same IV.
    cipher = null;
    digest = new Sha1Digest();
    bytes = 0;
    records = 0;
  }

  void flush() throws ComponentException {
    try {
      if (output != null) {
        output.flush();
      }
    } catch (IOException e) {
      throw failed(e);
    }
  }

  /** Encrypts (or, with option set, decrypts) the input stream to the output stream. */
  void start() throws ComponentException {
    if (input == null || output == null) {
      throw new ComponentException("Both an input and an output stream are needed.");
    }
    reset();
    try {
      byte[] chunk = new byte[4096];
      byte[] next = new byte[4096];
      // The chunk is filled as far as the stream allows. A short read means the end, which is why
      // the look-ahead below runs only after a full chunk.
      int n = input.readNBytes(chunk, 0, chunk.length);
      while (true) {
        // Reads ahead one chunk so that the current one can be marked last. A 5000-byte input
        // gives chunks of 4096 and 904, the second last; a 4096-byte input reads 0 ahead, so its
        // only chunk is last; empty input sends one empty last chunk, which padding modes still
        // finish.
        int m = n == chunk.length ? input.readNBytes(next, 0, next.length) : 0;
        boolean last = m == 0;
        // option set means decrypt, so the direction passed to run is its negation.
        output.write(run(!option, Arrays.copyOf(chunk, n), last));
        if (last) {
          break;
        }
        // The buffers are swapped rather than copied; the chunk sent to run is already a copy
        // trimmed to n.
        byte[] t = chunk;
        chunk = next;
        next = t;
        n = m;
      }
      output.flush();
    } catch (IOException e) {
      throw failed(e);
    }
  }

  void close() throws ComponentException {
    reset();
    try {
      if (input != null) {
        input.close();
      }
      if (output != null) {
        output.close();
      }
    } catch (IOException e) {
      throw failed(e);
    } finally {
      input = null;
      output = null;
    }
  }

  private ComponentException failed(Exception e) {
    // Failures from the streams reach the status listener with code 1 before the exception is
    // thrown.
    status.onProgress(1, e.getMessage());
    return new ComponentException(e.getMessage());
  }

  private byte[] run(boolean encrypt, byte[] data, boolean isLast) throws ComponentException {
    // A new message, or a switch between encrypting and decrypting, rebuilds the cipher. reset
    // also clears the digest and counters, so each message's hash and progress start at zero.
    if (cipher == null || cipherEncrypts != encrypt) {
      reset();
      cipher = newCipher(encrypt);
      cipherEncrypts = encrypt;
    }
    try {
      // getOutputSize allows for buffered bytes plus padding; the array is trimmed to the real
      // count below.
      byte[] out = new byte[cipher.getOutputSize(data.length)];
      int n = cipher.processBytes(data, 0, data.length, out, 0);
      if (isLast) {
        n += cipher.doFinal(out, n);
        // Clearing the cipher after doFinal makes the next call begin a new message.
        cipher = null;
      }
      out = Arrays.copyOf(out, n);
      if (signed) {
        // The hash always covers plaintext: the input when encrypting, the output when decrypting.
        digest.update(encrypt ? data : out);
        if (isLast) {
          hash = digest.digest(new byte[0]);
        }
      }
      bytes += data.length;
      // records counts run calls, not cipher blocks.
      progress.onProgress(bytes, ++records);
      return out;
    } catch (Exception e) {
      // A failure, such as bad padding on decryption, drops the cipher so the next call starts
      // over.
      cipher = null;
      throw new ComponentException("Cannot " + (encrypt ? "encrypt" : "decrypt") + " the data: " + e.getMessage());
    }
  }

  private BufferedBlockCipher newCipher(boolean encrypt) throws ComponentException {
    byte[] k = key;
    byte[] v = iv;
    // A set key wins over the password; the password is used only when no key is set.
    if (k.length == 0) {
      if (password.isEmpty()) {
        throw new ComponentException("No key or password is set.");
      }
      PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA1Digest());
      gen.init(password.getBytes(StandardCharsets.UTF_8), salt, ITERATIONS);
      // One PBKDF2 output gives both a 128-bit key and a 64-bit IV. An IV that is already set
      // still wins over the derived one.
      ParametersWithIV derived = (ParametersWithIV) gen.generateDerivedParameters(8 * KEY_SIZE, 8 * BLOCK_SIZE);
      k = ((KeyParameter) derived.getParameters()).getKey();
      v = v.length == 0 ? derived.getIV() : v;
    }
    // Every mode except ECB needs an IV; with a key but no IV set, nothing can fill it in.
    if (v.length == 0 && mode != XteaCipher.MODE_ECB) {
      throw new ComponentException("No IV is set.");
    }
    // Any algorithm code that is neither XXTEA nor XTEA selects plain TEA.
    BlockCipher engine = algorithm == XteaCipher.ALGORITHM_XXTEA ? new Xxtea()
        : algorithm == XteaCipher.ALGORITHM_XTEA ? new XTEAEngine() : new TEAEngine();
    BufferedBlockCipher c;
    // CTS handles the last short block itself, so it takes no padding.
    if (mode == XteaCipher.MODE_CTS) {
      c = new CTSBlockCipher(CBCBlockCipher.newInstance(engine));
    } else {
      // A mode code matching none of the named modes falls through to OFB with an 8-bit feedback
      // size.
      BlockCipher m = mode == XteaCipher.MODE_CBC ? CBCBlockCipher.newInstance(engine)
          : mode == XteaCipher.MODE_ECB ? engine
          : mode == XteaCipher.MODE_OFB ? new OFBBlockCipher(engine, 64)
          : mode == XteaCipher.MODE_CFB ? CFBBlockCipher.newInstance(engine, 64)
          : new OFBBlockCipher(engine, 8);
      BlockCipherPadding p = padding == XteaCipher.PADDING_PKCS7 ? new PKCS7Padding()
          : padding == XteaCipher.PADDING_ZEROS ? new ZeroBytePadding()
          : padding == XteaCipher.PADDING_ANSIX923 ? new X923Padding()
          : padding == XteaCipher.PADDING_ISO10126 ? new ISO10126d2Padding() : null;
      // A padding code matching none of the four named paddings gives no padding, so the data must
      // fill whole 8-byte blocks.
      c = p == null ? new DefaultBufferedBlockCipher(m) : new PaddedBufferedBlockCipher(m, p);
    }
    // ECB takes a bare key; every other mode gets the key together with the IV.
    CipherParameters params = mode == XteaCipher.MODE_ECB ? new KeyParameter(k) : new ParametersWithIV(new KeyParameter(k), v);
    c.init(encrypt, params);
    return c;
  }

  private static byte[] decode(byte[] value, String enc) throws ComponentException {
    // Null decodes to an empty array, which the size checks then treat as not set.
    if (value == null) {
      return new byte[0];
    }
    try {
      // Surrounding white space is trimmed only for hex and base64. With no encoding the original
      // bytes are returned untrimmed.
      String text = new String(value, StandardCharsets.US_ASCII).trim();
      return enc.equals("hex") ? HexFormat.of().parseHex(text)
          : enc.equals("base64") ? Base64.getDecoder().decode(text) : value;
    } catch (IllegalArgumentException e) {
      throw new ComponentException("The value is not valid " + enc + ": " + e.getMessage());
    }
  }

  private static String encode(byte[] value, String enc, boolean base64ByDefault) {
    // Hex wins over the base64 default, and without either the bytes are read as UTF-8 text.
    return enc.equals("hex") ? HexFormat.of().formatHex(value)
        : enc.equals("base64") || base64ByDefault ? Base64.getEncoder().encodeToString(value)
        : new String(value, StandardCharsets.UTF_8);
  }

  /** BlockCipherEngine's XXTEA as a BouncyCastle block cipher on 64-bit blocks. */
  private static final class Xxtea implements BlockCipher {
    /**
     * Filled by BlockCipherEngine.expandKey on each init.
     */
    private final int[] keyWords = new int[4];
    private boolean forEncryption;

    public void init(boolean forEncryption, CipherParameters params) {
      this.forEncryption = forEncryption;
      // Expects a bare KeyParameter: ECB passes one directly, and the BouncyCastle mode wrappers
      // pass on only the key part of ParametersWithIV.
      BlockCipherEngine.expandKey(((KeyParameter) params).getKey(), keyWords);
    }

    public String getAlgorithmName() {
      return "XXTEA";
    }

    public int getBlockSize() {
      return BLOCK_SIZE;
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
      // BlockCipherEngine works in place, so the block is copied first and the input array is
      // never changed.
      byte[] b = Arrays.copyOfRange(in, inOff, inOff + BLOCK_SIZE);
      if (forEncryption) {
        BlockCipherEngine.encryptBlock(b, keyWords);
      } else {
        BlockCipherEngine.decryptBlock(b, keyWords);
      }
      System.arraycopy(b, 0, out, outOff, BLOCK_SIZE);
      return BLOCK_SIZE;
    }

    public void reset() {
    }
  }
}
