package ObteRa;

/**
 * Told of each piece of output as data is decoded.
 */
interface ProgressListener {
  /** chunk: the bytes just produced; bytesRead: input read so far; percent: of the total size, 0 if unknown. */
  void onProgress(byte[] chunk, String name, long bytesRead, int percent);
}
