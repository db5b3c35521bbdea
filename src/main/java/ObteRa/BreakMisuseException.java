/*
 * Reports an rsb:break found outside an enum or call, with its node.
 */
package ObteRa;

class BreakMisuseException
  extends ParseException
{
  public BreakMisuseException(ParseContext node)
  {
    super("rsb:break", "rsb:break can only be used within a enum or call", node);
  }
}
