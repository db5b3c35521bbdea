package ObteRa;

public abstract interface ProtocolListener
  extends ComponentEvents
{}
