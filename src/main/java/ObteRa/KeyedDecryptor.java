/*
 * Decrypts blocks with a key expanded into four int words. It passes the IV length as both size
 * arguments of the base transform and marks itself reusable and multi-block.
 */
package ObteRa;

class KeyedDecryptor extends BlockCipherTransform {
   private int[] keyWords;

   KeyedDecryptor(byte[] key, byte[] initVector, int mode, int padding) {
      super(initVector, initVector.length, initVector.length, mode, padding);
      // Space for four words, which expandKey receives along with the key bytes.
      keyWords = new int[4];
      BlockCipherEngine.expandKey(key, this.keyWords);
      this.reusable = true;
      this.multiBlock = true;
   }

   @Override
   protected void processBlock() throws Exception {
      // OFB and CFB run the forward transform even when decrypting
      if(this.mode == CFB || this.mode == OFB) {
         BlockCipherEngine.encryptBlock(this.block, this.keyWords);
      } else {
         BlockCipherEngine.decryptBlock(this.block, this.keyWords);
      }

   }
}
