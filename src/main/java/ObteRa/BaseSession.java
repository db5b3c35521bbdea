package ObteRa;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TCP client connection (TLS when useSsl is set). Once connected, a reader thread hands every
 * received chunk to onDataReceived; subclasses take the fire* events and protocol hooks.
 */
public class BaseSession {
  boolean useSsl;
  int defaultPort;
  int bufferSize;
  private String remoteHost = "";
  private int remotePort;
  private String dataToSend = "";
  private Socket socket;

  /** wrapper and token belong to the caller; socket, if not null, is an open connection to use. */
  public BaseSession(Object wrapper, Socket socket, Object token) {
    this.socket = socket;
  }

  public void setRemoteHost(String host) {
    this.remoteHost = host;
  }

  /** 0 means the default port. */
  public void setRemotePort(int port) throws ComponentException {
    // 0 is allowed here, and connect then uses defaultPort.
    if (port < 0 || port > 65535) {
      throw new ComponentException(4004, "Invalid port: " + port);
    }
    this.remotePort = port;
  }

  /** Connects (unless an open socket was given) and starts reading. */
  public void connect() throws ComponentException {
    int port = remotePort != 0 ? remotePort : defaultPort;
    try {
      // A live socket given to the constructor is used as is; a closed one is replaced.
      if (socket == null || socket.isClosed()) {
        socket = useSsl ? SSLSocketFactory.getDefault().createSocket(remoteHost, port) : new Socket(remoteHost, port);
      }
    } catch (IOException ex) {
      throw new ComponentException(4002, "Cannot connect to " + remoteHost + ":" + port + ": " + ex.getMessage());
    }
    fireConnectionStatus("Connected", 0, "OK", remoteHost + ":" + port);
    // This must run before the reader starts, because readAll sizes its buffer from bufferSize.
    initBufferSize();
    handleConnect();
    Thread reader = new Thread(this::readAll, "session-reader");
    // As a daemon thread, the reader does not keep the JVM alive.
    reader.setDaemon(true);
    reader.start();
  }

  /** Closes the connection; the reader then fires Disconnected. */
  public void disconnect() {
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (IOException ignored) {
    }
  }

  private void readAll() {
    // The reader keeps its own reference, so a later connect that swaps the socket leaves this
    // loop on the old one.
    Socket open = socket;
    int code = 0;
    String description = "OK";
    try {
      InputStream input = open.getInputStream();
      byte[] buf = new byte[bufferSize];
      for (int n; (n = input.read(buf)) > 0; ) {
        // Each chunk is a fresh copy because buf is reused. isLast is only a hint from
        // available().
        onDataReceived(Arrays.copyOf(buf, n), input.available() == 0);
      }
    } catch (IOException ex) {
      // A failure caused by disconnect closing the socket is not reported. Disconnected then
      // carries 0 and "OK".
      if (!open.isClosed()) {
        code = 4002;
        description = String.valueOf(ex.getMessage());
        fireError(code, description);
      }
    }
    try {
      open.close();
    } catch (IOException ignored) {
    }
    fireDisconnected(code, description);
  }

  /** Runs when the connection is up. */
  void handleConnect() {
    fireConnected(0, "OK");
    fireReadyToSend();
  }

  /** Hook after connecting, for a protocol's opening exchange. */
  void startNegotiation() {}

  void initBufferSize() {
    bufferSize = getDefaultBufferSize();
  }

  int getDefaultBufferSize() {
    return 4096;
  }

  /** Queues text for sendQueued. */
  public void setDataToSend(String text) {
    this.dataToSend = text;
  }

  /** Sends the queued text (UTF-8), dropping it from the queue when clear is set. */
  public void sendQueued(boolean clear) throws ComponentException {
    // The text is sent as UTF-8.
    byte[] text = ByteUtils.toBytes(dataToSend);
    sendData(text, 0, text.length);
    // The queue is cleared only after a send succeeds; if sendData throws, the text stays queued.
    if (clear) {
      dataToSend = "";
    }
  }

  /** Sends data of the user. */
  public void sendData(byte[] data, int offset, int length) throws ComponentException {
    if (socket == null || socket.isClosed()) {
      throw new ComponentException(4003, "Not connected.");
    }
    try {
      socket.getOutputStream().write(data, offset, length);
    } catch (IOException ex) {
      throw new ComponentException(4002, String.valueOf(ex.getMessage()));
    }
  }

  /** Sends protocol bytes. */
  public void sendRaw(byte[] data) throws ComponentException {
    sendData(data, 0, data.length);
  }

  /** Called with every chunk received; isLast when no more is waiting. */
  public void onDataReceived(byte[] data, boolean isLast) {}

  void raiseError(ComponentException ex) {
    fireError(ex.getCode(), ex.getMessage());
  }

  public void fireConnected(int code, String description) {}

  public void fireConnectionStatus(String event, int code, String description, String detail) {}

  public void fireDisconnected(int code, String description) {}

  public void fireError(int code, String description) {}

  public void fireReadyToSend() {}
}
