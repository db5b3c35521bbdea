package ObteRa;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Block cipher mode and padding around processBlock, which transforms block in place. Modes:
 * 1 CBC, 2 ECB, 3 OFB, 4 CFB (OFB and CFB run the forward transform in both directions and
 * work in feedbackSize-byte units). Paddings: 1 none, 2 PKCS7, 3 zeros (kept on decryption),
 * 4 ANSI X9.23, 5 ISO 10126.
 */
abstract class BlockCipherTransform implements BlockTransform {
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
  private final int unit;
  private final byte[] iv;
  private byte[] register;
  private byte[] pending = new byte[0];
  private int pendingCount;
  private boolean finished;

  BlockCipherTransform(byte[] iv, int blockSize, int feedbackSize, int mode, int padding) {
    this.iv = iv.clone();
    this.mode = mode;
    this.padding = padding;
    this.unit = mode == OFB || mode == CFB ? feedbackSize : blockSize;
    block = new byte[blockSize];
    register = this.iv.clone();
  }

  protected abstract void processBlock() throws Exception;

  public boolean isEncrypting() {
    return encrypting;
  }

  public boolean requiresIv() {
    return mode != ECB;
  }

  public int getBlockSize() {
    return unit;
  }

  public int getOutputSize() {
    return unit;
  }

  public int processBytes(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
      throws Exception {
    if (finished) {
      throw new CryptoException("The transform cannot be used again.");
    }
    if (!multiBlock && inputLength > unit) {
      throw new CryptoException("The transform takes one block at a time.");
    }
    if (pending.length < pendingCount + inputLength + unit) {
      pending = Arrays.copyOf(pending, pendingCount + inputLength + unit);
    }
    System.arraycopy(input, inputOffset, pending, pendingCount, inputLength);
    pendingCount += inputLength;
    // On decryption a padded last unit is held back for doFinal.
    int keep = !encrypting && padding != NONE && padding != ZEROS ? unit : 0;
    int done = 0;
    while (pendingCount - done >= unit && pendingCount - done > keep) {
      transformUnit(pending, done, output, outputOffset + done);
      done += unit;
    }
    pendingCount -= done;
    System.arraycopy(pending, done, pending, 0, pendingCount);
    return done;
  }

  public byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception {
    byte[] out = new byte[pendingCount + inputLength + unit];
    int n = processBytes(input, inputOffset, inputLength, out, 0);
    boolean stream = mode == OFB || mode == CFB;
    if (encrypting && padding != NONE && (padding != ZEROS || pendingCount > 0)) {
      byte[] last = new byte[unit];
      int count = unit - pendingCount;
      if (padding == ISO10126) {
        new SecureRandom().nextBytes(last);
      }
      System.arraycopy(pending, 0, last, 0, pendingCount);
      if (padding == PKCS7) {
        Arrays.fill(last, pendingCount, unit, (byte) count);
      }
      if (padding != ZEROS) {
        last[unit - 1] = (byte) count;
      }
      transformUnit(last, 0, out, n);
      n += unit;
    } else if (pendingCount == unit && !encrypting) {
      transformUnit(pending, 0, out, n);
      int count = padding == NONE || padding == ZEROS ? 0 : out[n + unit - 1] & 0xFF;
      boolean bad = count > unit || (padding != NONE && padding != ZEROS && count == 0);
      for (int i = n + unit - count; i < n + unit - 1 && !bad && padding != ISO10126; i++) {
        bad = out[i] != (padding == PKCS7 ? count : 0);
      }
      if (bad) {
        throw new CryptoException("Padding is invalid and cannot be removed.");
      }
      n += unit - count;
    } else if (pendingCount > 0) {
      if (!stream) {
        throw new CryptoException("The length of the data is not a whole number of blocks.");
      }
      byte[] part = new byte[unit];
      transformUnit(pending, 0, part, 0);
      System.arraycopy(part, 0, out, n, pendingCount);
      n += pendingCount;
    }
    pendingCount = 0;
    register = iv.clone();
    finished = !reusable;
    return Arrays.copyOf(out, n);
  }

  private void transformUnit(byte[] in, int inOffset, byte[] out, int outOffset) throws Exception {
    byte[] data = Arrays.copyOfRange(in, inOffset, inOffset + unit);
    if (mode == ECB || mode == CBC) {
      for (int i = 0; i < unit; i++) {
        block[i] = (byte) (mode == CBC && encrypting ? data[i] ^ register[i] : data[i]);
      }
      processBlock();
      for (int i = 0; i < unit; i++) {
        out[outOffset + i] = (byte) (mode == CBC && !encrypting ? block[i] ^ register[i] : block[i]);
      }
      if (mode == CBC) {
        register = encrypting ? block.clone() : data;
      }
      return;
    }
    System.arraycopy(register, 0, block, 0, block.length);
    processBlock();
    for (int i = 0; i < unit; i++) {
      out[outOffset + i] = (byte) (data[i] ^ block[i]);
    }
    byte[] fed = mode == OFB ? block : encrypting ? Arrays.copyOfRange(out, outOffset, outOffset + unit) : data;
    System.arraycopy(register, unit, register, 0, register.length - unit);
    System.arraycopy(fed, 0, register, register.length - unit, unit);
  }
}
