/*
 * Receives the decoder's events: connection changes, errors, readiness to send, data, sub-blocks,
 * unknown command codes and the four option requests.
 */
package ObteRa;

public abstract interface ProtocolListener
  extends ComponentEvents
{
  void onCommand(int code);

  void onConnected(int code, String description);

  void onConnectionStatus(String event, int code, String description);

  void onDisconnected(int code, String description);

  void onDataIn(byte[] data);

  void onDo(int option);

  void onDont(int option);

  void onError(int code, String description);

  void onReadyToSend();

  void onSubOption(byte[] data);

  void onWill(int option);

  void onWont(int option);
}
