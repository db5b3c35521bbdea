/*
 * Callback contract that receives len bytes of a byte array starting at index start.
 */
package ObteRa;

interface ChunkConsumer {
	void accept(byte[] chunk, int start, int len);
}
