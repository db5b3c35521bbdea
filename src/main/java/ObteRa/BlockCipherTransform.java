package ObteRa;

import java.util.Arrays;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.paddings.ISO10126d2Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.X923Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Block cipher mode and padding (BouncyCastle's) around processBlock, which transforms block in
 * place. Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB (OFB and CFB run the forward transform in both
 * directions and feed back feedbackSize bytes). Paddings: 1 none, 2 PKCS7, 3 zeros, 4 ANSI
 * X9.23, 5 ISO 10126.
 */
abstract class BlockCipherTransform implements BlockTransform, BlockCipher {
  static final int CBC = 1, ECB = 2, OFB = 3, CFB = 4;
  static final int NONE = 1, PKCS7 = 2, ZEROS = 3, ANSIX923 = 4, ISO10126 = 5;

  /** After doFinal the transform starts again from the IV. */
  protected boolean reusable;
  /** processBytes takes more than one unit at a time. */
  protected boolean multiBlock;
  protected boolean encrypting;
  protected int mode;
  protected byte[] block;
  private final int padding;
  private final int feedbackSize;
  private final byte[] iv;
  private BufferedBlockCipher cipher;

  BlockCipherTransform(byte[] iv, int blockSize, int feedbackSize, int mode, int padding) {
    // The IV is copied here, so later changes to the caller's array do not affect it.
    this.iv = iv.clone();
    this.mode = mode;
    this.padding = padding;
    this.feedbackSize = feedbackSize;
    // block serves as the working block and, in cipher(), as the key parameter, so its length is
    // the block size.
    block = new byte[blockSize];
  }

  protected abstract void processBlock() throws Exception;

  public boolean isEncrypting() {
    return encrypting;
  }

  public boolean requiresIv() {
    // Every mode except ECB is initialized with ParametersWithIV.
    return mode != ECB;
  }

  public int getBlockSize() {
    return block.length;
  }

  public int getOutputSize() {
    return block.length;
  }

  public int processBytes(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
      throws Exception {
    return cipher().processBytes(input, inputOffset, inputLength, output, outputOffset);
  }

  public byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception {
    BufferedBlockCipher c = cipher();
    // This sizes the buffer for the padded worst case; the result is trimmed to the bytes actually
    // produced.
    byte[] out = new byte[c.getOutputSize(inputLength)];
    try {
      int n = c.processBytes(input, inputOffset, inputLength, out, 0);
      return Arrays.copyOf(out, n + c.doFinal(out, n));
    } catch (Exception e) {
      // After a failure the cipher is reset, so the next call starts from the IV instead of a
      // half-processed state.
      c.reset();
      throw new CryptoException(e.getMessage());
    }
  }

  private BufferedBlockCipher cipher() {
    // This is built once, on first use. mode, padding and encrypting must be final by then, and
    // subclasses set encrypting after the super constructor.
    if (cipher == null) {
      // feedbackSize is in bytes, and BouncyCastle takes bits, hence the factor of 8.
      BlockCipher m = mode == CBC ? CBCBlockCipher.newInstance(this) : mode == ECB ? this
          : mode == OFB ? new OFBBlockCipher(this, 8 * feedbackSize)
          : CFBBlockCipher.newInstance(this, 8 * feedbackSize);
      cipher = padding == PKCS7 ? new PaddedBufferedBlockCipher(m, new PKCS7Padding())
          : padding == ZEROS ? new PaddedBufferedBlockCipher(m, new ZeroBytePadding())
          : padding == ANSIX923 ? new PaddedBufferedBlockCipher(m, new X923Padding())
          : padding == ISO10126 ? new PaddedBufferedBlockCipher(m, new ISO10126d2Padding())
          : new DefaultBufferedBlockCipher(m);
      // the subclass holds the key; the modes only pass this one on to init
      KeyParameter key = new KeyParameter(block);
      cipher.init(encrypting, mode == ECB ? key : new ParametersWithIV(key, iv));
    }
    return cipher;
  }

  /** The block cipher seen by the mode: processBlock on one block. */
  public void init(boolean forEncryption, CipherParameters params) {
  }

  public String getAlgorithmName() {
    return "BlockCipherTransform";
  }

  public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
    // Exactly block.length bytes are taken and written. The mode or buffered cipher gives whole
    // blocks.
    System.arraycopy(in, inOff, block, 0, block.length);
    try {
      processBlock();
    } catch (Exception e) {
      // BlockCipher.processBlock cannot throw checked exceptions, so failures are wrapped in an
      // unchecked one.
      throw new IllegalStateException(e.getMessage(), e);
    }
    System.arraycopy(block, 0, out, outOff, block.length);
    return block.length;
  }

  public void reset() {
  }
}
