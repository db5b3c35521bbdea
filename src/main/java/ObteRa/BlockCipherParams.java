package ObteRa;

/**
 * Parameters of a block cipher setting: key length in bytes, mode (1 CBC, 2 ECB, as in
 * BlockCipherTransform), whether the key may be shorter, and a variant number.
 */
class BlockCipherParams {
  int keyLength;
  /**
   * These numbers follow BlockCipherTransform (1 CBC, 2 ECB), unlike BlockCipher, where 0 is ECB
   * and 1 is CBC.
   */
  int mode;
  boolean variableKey;
  /**
   * configure leaves variant unchanged.
   */
  int variant;

  void configure(int keyLength, int mode, boolean variableKey) {
    this.keyLength = keyLength;
    this.mode = mode;
    this.variableKey = variableKey;
  }
}
