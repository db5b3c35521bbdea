/*
 * Configures a symmetric cipher whose legal key and block sizes run from 8 to 2048 bits in steps
 * of 8. The defaults are a 64-bit block and feedback size, a 128-bit key, CBC mode and no padding.
 * Random keys and IVs are sized from these bit counts, and the encryptor and decryptor are built
 * with the current mode and padding.
 */
package ObteRa;

public class CipherSuite extends SymmetricCipher {
   public CipherSuite() {
      this.legalKeySizes = new KeySizeRange[]{new KeySizeRange(8, 2048, 8)};
      this.legalBlockSizes = new KeySizeRange[]{new KeySizeRange(8, 2048, 8)};
      this.blockSize = 64;
      this.feedbackSize = 64;
      this.keySize = 128;
      this.mode = BlockCipherTransform.CBC;
      this.padding = BlockCipherTransform.NONE;
   }

   @Override
   public void seedKey() throws CryptoException {
      // keySize is in bits, so the default of 128 gives a 16-byte key.
      this.setKey(ByteGenerator.generate(this.keySize / 8));
   }

   @Override
   public void seedIv() throws CryptoException {
      // The IV length follows blockSize, so 64 bits gives 8 bytes.
      this.setIv(ByteGenerator.generate(this.blockSize / 8));
   }

   @Override
   public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
      return new BlockEncryptor(key, iv, this.mode, this.padding);
   }

   @Override
   public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
      // Decryption goes through KeyedDecryptor, which picks the forward or inverse block step from
      // the mode.
      return new KeyedDecryptor(key, iv, this.mode, this.padding);
   }
}
