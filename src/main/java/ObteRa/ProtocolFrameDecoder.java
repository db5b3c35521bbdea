/*
 * A socket session for a byte protocol in which -1 introduces commands. Outgoing data has each -1
 * doubled, while commands and the brackets around blocks are sent raw. Incoming bytes go through a
 * state machine whose decodeState survives between calls, so a sequence split over two packets
 * still decodes. Data, option requests, sub-blocks and unknown commands go to the owner when it
 * implements ProtocolListener. Every notify and fire method does nothing when there is no
 * listener.
 */
package ObteRa;

public class ProtocolFrameDecoder extends SocketSession
{
  /**
   * 1 is plain data, 2 follows a -1, 3 is inside a sub-block, 4 follows a -1 inside one, and 5 to
   * 8 await the option byte after -3, -2, -5 or -4.
   */
  private int decodeState;
  private boolean passThrough;
  /**
   * Holds both plain data and sub-block content; a command flushes plain data first, so a
   * sub-block always starts with the buffer empty.
   */
  private ByteAccumulator buffer;
  private ProtocolListener listener;
  
  public ProtocolFrameDecoder(Object owner, Object context)
  {
    super(owner, context);
    this.decodeState = 1;
    this.passThrough = false;
    this.buffer = new ByteAccumulator();
    this.listener = null;
    if ((owner instanceof ProtocolListener)) {
      this.listener = ((ProtocolListener)owner);
    }
    try
    {
      // The port is chosen from useSsl as it stands at construction. An error from setRemotePort
      // is ignored.
      int port = 23;
      if (useSsl) {
        port = 992;
      }
      setRemotePort(port);
    }
    catch (ComponentException ignored) {}
    defaultPort = 23;
  }
  
  public void writeString(String text)
    throws ComponentException
  {
    // This goes through setDataToSend and sendQueued rather than writeRange, so the -1 doubling is
    // not applied here.
    setDataToSend(text);
    sendQueued(true);
  }
  
  @Override
  void handleConnect()
  {
    super.handleConnect();
    startNegotiation();
  }
  
  @Override
  void initBufferSize()
  {
    bufferSize = getDefaultBufferSize();
    if (bufferSize == 0) {
      bufferSize = 1;
    }
  }
  
  public void writeRange(byte[] data, int offset, int length)
    throws ComponentException
  {
    ByteAccumulator escaped = new ByteAccumulator();
    for (int i = offset; i < offset + length; i++)
    {
      // Doubling a -1 lets the receiver read it as data, so {5, -1, 7} is sent as {5, -1, -1, 7}.
      if (data[i] == -1) {
        escaped.append((byte)-1);
      }
      escaped.append(data[i]);
    }
    sendData(escaped.toByteArray(), 0, escaped.size());
  }
  
  public void sendCommand(byte command, byte option)
    throws ComponentException
  {
    // Sent raw, so the -1 here stays a single command byte.
    sendRaw(new byte[] { -1, command, option });
  }
  
  public void setPassThrough(boolean passThrough)
  {
    this.passThrough = passThrough;
  }
  
  public boolean isPassThrough()
  {
    return this.passThrough;
  }
  
  public void writeBytes(byte[] data)
    throws ComponentException
  {
    writeRange(data, 0, data.length);
  }
  
  public void sendCode(int code)
    throws ComponentException
  {
    sendRaw(new byte[] { -1, (byte)code });
  }
  
  public void sendDo(int option)
    throws ComponentException
  {
    sendCommand((byte)-3, (byte)option);
  }
  
  public void sendDont(int option)
    throws ComponentException
  {
    sendCommand((byte)-2, (byte)option);
  }
  
  public void sendWill(int option)
    throws ComponentException
  {
    sendCommand((byte)-5, (byte)option);
  }
  
  public void sendWont(int option)
    throws ComponentException
  {
    sendCommand((byte)-4, (byte)option);
  }
  
  public void writeBracketedAll(byte[] data)
    throws ComponentException
  {
    writeBracketed(data, 0, data.length);
  }
  
  public void writeBracketed(byte[] data, int offset, int length)
    throws ComponentException
  {
    // The -1 -6 opener and the -1 -16 closer are the framing that states 3 and 4 of onDataReceived
    // decode. Only the data between them is escaped.
    sendRaw(new byte[] { -1, -6 });
    writeRange(data, offset, length);
    sendRaw(new byte[] { -1, -16 });
  }
  
  private void flushBuffered()
  {
    if (this.buffer.size() > 0)
    {
      notifyPayload(this.buffer.toByteArray());
      this.buffer.clear();
    }
  }
  
  // -1 escapes a command byte (or itself when doubled); -6 opens a sub-block that -1 -16 closes
  @Override
  public void onDataReceived(byte[] data, boolean isLast)
  {
    for (int i = 0; i < data.length; i++)
    {
      // Checked per byte, so a listener that turns pass-through on from a callback gets the rest
      // of this chunk raw; decodeState is left unchanged.
      if (this.passThrough)
      {
        this.buffer.appendRange(data, i, data.length - i);
        flushBuffered();
        return;
      }
      byte b = data[i];
      switch (this.decodeState)
      {
      case 1: 
        if (b == -1) {
          this.decodeState = 2;
        } else {
          this.buffer.append(b);
        }
        break;
      case 2: 
        if (b == -1)
        {
          this.buffer.append((byte)-1);
          this.decodeState = 1;
        }
        else
        {
          // Data received before the command is delivered first, so it keeps its order relative to
          // the command's callback.
          flushBuffered();
          if (b == -3) {
            this.decodeState = 5;
          } else if (b == -2) {
            this.decodeState = 6;
          } else if (b == -5) {
            this.decodeState = 7;
          } else if (b == -4) {
            this.decodeState = 8;
          } else if (b == -6) {
            this.decodeState = 3;
          }
          else
          {
            // Reported unsigned, so -15 arrives as 241.
            notifyUnknown(b & 0xFF);
            this.decodeState = 1;
          }
        }
        break;
      case 3: 
        if (b == -1) {
          this.decodeState = 4;
        } else {
          this.buffer.append(b);
        }
        break;
      case 4: 
        if (b == -1)
        {
          this.buffer.append((byte)-1);
          this.decodeState = 3;
        }
        else if (b == -16)
        {
          // An empty block raises no callback.
          if (this.buffer.size() > 0)
          {
            notifyBlock(this.buffer.toByteArray());
            this.buffer.clear();
          }
          this.decodeState = 1;
        }
        else
        {
          // Any other byte after -1 inside a block drops the partial block, reports the error and
          // resumes decoding as plain data.
          raiseError(new ComponentException(4001, "Invalid server response."));
          this.buffer.clear();
          this.decodeState = 1;
        }
        break;
      case 5: 
        // The option byte is reported unsigned, so -1 arrives as 255.
        notifyDo(b & 0xFF);
        this.decodeState = 1;
        break;
      case 6: 
        notifyDont(b & 0xFF);
        this.decodeState = 1;
        break;
      case 7: 
        notifyWill(b & 0xFF);
        this.decodeState = 1;
        break;
      case 8: 
        notifyWont(b & 0xFF);
        this.decodeState = 1;
        break;
      }
    }
    // Plain data is delivered at the end of each chunk, even in the middle of an escape in state
    // 2. Sub-block content is held until its closer; states 5 to 8 begin with the buffer already
    // flushed.
    if (this.decodeState < 3) {
      flushBuffered();
    }
  }
  
  public void notifyUnknown(int code)
  {
    if (this.listener != null) {
      this.listener.onCommand(code);
    }
  }
  
  @Override
  public void fireConnected(int code, String description)
  {
    if (this.listener != null) {
      this.listener.onConnected(code, description);
    }
  }
  
  @Override
  public void fireConnectionStatus(String event, int code, String description, String detail)
  {
    // The detail argument is not passed on.
    if (this.listener != null) {
      this.listener.onConnectionStatus(event, code, description);
    }
  }
  
  @Override
  public void fireDisconnected(int code, String description)
  {
    if (this.listener != null) {
      this.listener.onDisconnected(code, description);
    }
  }
  
  public void notifyPayload(byte[] data)
  {
    if (this.listener != null) {
      this.listener.onDataIn(data);
    }
  }
  
  public void notifyDo(int option)
  {
    if (this.listener != null) {
      this.listener.onDo(option);
    }
  }
  
  public void notifyDont(int option)
  {
    if (this.listener != null) {
      this.listener.onDont(option);
    }
  }
  
  @Override
  public void fireError(int code, String description)
  {
    if (this.listener != null) {
      this.listener.onError(code, description);
    }
  }
  
  @Override
  public void fireReadyToSend()
  {
    // The superclass runs before the listener is told.
    super.fireReadyToSend();
    if (this.listener != null) {
      this.listener.onReadyToSend();
    }
  }
  
  public void notifyBlock(byte[] data)
  {
    if (this.listener != null) {
      this.listener.onSubOption(data);
    }
  }
  
  public void notifyWill(int option)
  {
    if (this.listener != null) {
      this.listener.onWill(option);
    }
  }
  
  public void notifyWont(int option)
  {
    if (this.listener != null) {
      this.listener.onWont(option);
    }
  }
}
