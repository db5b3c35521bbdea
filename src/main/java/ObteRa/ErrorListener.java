package ObteRa;

/**
 * Told of each error a component reports, with its code.
 */
public interface ErrorListener {
  void onError(int code, String message);
}
