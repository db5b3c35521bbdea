package ObteRa;

class BreakMisuseException
  extends ScriptKeywordError
{
  public BreakMisuseException(ScriptNode node)
  {
    super("rsb:break", "rsb:break can only be used within a enum or call", node);
  }
}
