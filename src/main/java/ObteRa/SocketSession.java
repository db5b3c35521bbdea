/*
 * Builds a BaseSession with the given socket, or with null from the two-argument constructor.
 */
package ObteRa;

import java.net.Socket;

public class SocketSession extends BaseSession {
    public SocketSession(Object wrapper, Object token) {
        this(wrapper, null, token);
    }

    public SocketSession(Object wrapper, Socket socket, Object token) {
        super(wrapper, socket, token);
    }
}
