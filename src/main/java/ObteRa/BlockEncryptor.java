/*
 * Runs XXTEA through BlockCipherTransform's mode and padding, with the block size and feedback
 * size both taken from the IV length.
 */
package ObteRa;

/**
 * The encrypting counterpart of KeyedDecryptor.
 */
class BlockEncryptor extends BlockCipherTransform {
  private final int[] keyWords = new int[4];

  BlockEncryptor(byte[] key, byte[] iv, int mode, int padding) {
    super(iv, iv.length, iv.length, mode, padding);
    BlockCipherEngine.expandKey(key, keyWords);
    this.encrypting = true;
    this.reusable = true;
    this.multiBlock = true;
  }

  @Override
  protected void processBlock() {
    BlockCipherEngine.encryptBlock(block, keyWords);
  }
}
