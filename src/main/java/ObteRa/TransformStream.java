package ObteRa;

/**
 * A stream that transforms data in eight-byte blocks with a keyed block
 * cipher.
 *
 * @see BlockCipherStream
 */
class TransformStream extends BlockCipherStream
{
   /**
    * The cipher's key schedule array.
    */
   private int[] state = new int[18];

   /**
    * The cipher's substitution tables.
    */
   private int[] table1 = new int[256];
   private int[] table2 = new int[256];
   private int[] table3 = new int[256];
   private int[] table4 = new int[256];

   /**
    * Initializes the stream.
    * @param key the key to use
    * @param in the data to transform
    * @param offset the offset to start reading at
    * @param length the length to read
    */
   TransformStream( byte[] key, byte[] in, int offset, int length )
   {
      // Input and output blocks are both eight bytes long.
      super( in, 8, 8, offset, length );

      // Initialize the cipher state from the key.
      BlockCipherCore.initKey( key, state, table1, table2, table3, table4 );

      this.initialized = true;
      this.enabled = true;
   }

   /**
    * Transforms the data.
    */
   @Override
   protected void transform() throws Exception
   {
      // Transform the current block.
      BlockCipherCore.processBlock( block, state, table1, table2, table3, table4 );
   }
}
