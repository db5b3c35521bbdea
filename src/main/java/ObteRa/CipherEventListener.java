package ObteRa;

/**
 * Receives a cipher's events: a status code with its text, and progress in bytes and records.
 */
public interface CipherEventListener {
  void onProgress(int code, String desc);

  /**
   * bytes is a long, so counts past the int range fit.
   */
  void onProgress(long bytes, int records);
}
