package ObteRa;

/**
 * The tag of rsb:break; the table and procedure scripts do not use it, so it cannot run. Outside an
 * rsb:enum or rsb:call it is a BreakMisuseException.
 */
public class BreakTag extends Tag {
  public BreakTag(ParseContext context) throws ParseException {
    super(context);
  }

  @Override
  public void run(ExecutionContext g) throws ApiException {
    for (ParseContext p = context.getParent(); p != null; p = p.getParent()) {
      // An enclosing enum or call runs the base tag. The misuse exception follows unless that run
      // exits by throwing.
      if (p.getKeyword().equalsIgnoreCase("enum") || p.getKeyword().equalsIgnoreCase("call")) super.run(g);
    }
    throw new BreakMisuseException(context);
  }
}
