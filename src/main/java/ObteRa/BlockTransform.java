/*
 * Describes a cipher transform that takes data in pieces through processBytes, finishes with
 * doFinal, and reports its direction, whether it needs an IV, and its sizes.
 */
package ObteRa;

public interface BlockTransform {
   boolean isEncrypting();

   boolean requiresIv();

   int getBlockSize();

   int getOutputSize();

   int processBytes(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception;

   byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception;
}
