package ObteRa;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class TelnetTest {
  private final List<String> events = Collections.synchronizedList(new ArrayList<>());
  private final CountDownLatch closed = new CountDownLatch(1);

  /** Records each listener call as "method firstArgument". */
  private ProtocolListener recorder() {
    return (ProtocolListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProtocolListener.class},
        (proxy, method, args) -> {
          // A method with no parameters gets null args, so it is recorded with an empty argument;
          // that is why "onReadyToSend " ends in a space. Byte arrays go through Arrays.toString
          // so the recorded list compares by content.
          Object arg = args == null ? "" : args[0] instanceof byte[] ? Arrays.toString((byte[]) args[0]) : args[0];
          events.add(method.getName() + " " + arg);
          if (method.getName().equals("onDisconnected")) {
            closed.countDown();
          }
          return null;
        });
  }

  /** A loopback peer sends data, DO / WILL / WONT, a sub-negotiation and a NOP; the client answers WILL, SB ... SE, bytes
   * and text, doubling a data byte 255. */
  @Test
  public void talksToPeer() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      ProtocolFrameDecoder telnet = new ProtocolFrameDecoder(recorder(), null);
      telnet.setRemoteHost("127.0.0.1");
      telnet.setRemotePort(server.getLocalPort());
      telnet.connect();
      try (Socket peer = server.accept()) {
        peer.setSoTimeout(10000);
        // Telnet bytes as signed values: -1 is IAC, and IAC IAC is one data byte 255. The peer
        // sends "hi" and a data 255, then DO 24, WILL 200, WONT 3, SB 24 1 SE, NOP (241), and
        // finally "ok".
        peer.getOutputStream().write(new byte[] {'h', 'i', -1, -1, -1, -3, 24, -1, -5, (byte) 200, -1, -4, 3,
            -1, -6, 24, 1, -1, -16, -1, (byte) 241, 'o', 'k'});
        telnet.sendWill(24);
        telnet.writeBracketedAll(new byte[] {24, 0, -1});
        telnet.writeBytes(new byte[] {'b', -1, 'z'});
        telnet.writeString("ls\r\n");
        InputStream in = peer.getInputStream();
        // 19 bytes: IAC WILL 24 (3), then IAC SB 24 0 IAC IAC IAC SE (8, the data 255 doubled),
        // then 'b' IAC IAC 'z' (4), then "ls\r\n" unchanged (4).
        assertArrayEquals(new byte[] {-1, -5, 24, -1, -6, 24, 0, -1, -1, -1, -16, 'b', -1, -1, 'z', 'l', 's', '\r', '\n'},
            in.readNBytes(19));
      }
      // The disconnect is only reported after the peer socket closes, so the test waits for it
      // before reading the event list.
      assertTrue(closed.await(10, TimeUnit.SECONDS));
    }
    assertEquals(Arrays.asList("onConnectionStatus Connected", "onConnected 0", "onReadyToSend ",
        "onDataIn [104, 105, -1]", "onDo 24", "onWill 200", "onWont 3", "onSubOption [24, 1]", "onCommand 241",
        "onDataIn [111, 107]", "onDisconnected 0"), events);
  }

  /** A sub-negotiation split over two reads arrives whole, with a doubled IAC inside it; after a broken one (IAC x instead
   * of IAC SE) decoding goes on with the next bytes. */
  @Test
  public void subOptionAcrossReadsAndAfterABrokenOne() {
    ProtocolFrameDecoder telnet = new ProtocolFrameDecoder(recorder(), null);
    telnet.onDataReceived(new byte[] {-1, -6, 24}, false);
    // The IAC IAC here is a doubled 255 inside the sub-negotiation and shows up as the trailing -1
    // of the sub-option.
    telnet.onDataReceived(new byte[] {1, -1, -1, -1, -16}, true);
    // IAC 'x' ends the sub-negotiation wrongly: one onError 4001 is raised, and 'o' 'k' are still
    // decoded as data.
    telnet.onDataReceived(new byte[] {-1, -6, 24, -1, 'x', 'o', 'k'}, true);
    telnet.onDataReceived(new byte[] {-1, -3, 1}, true);
    assertEquals(Arrays.asList("onSubOption [24, 1, -1]", "onError 4001", "onDataIn [111, 107]", "onDo 1"), events);
  }
}
