package ObteRa;

/**
 * The tag of rsb:break; the table and procedure scripts do not use it, so it cannot run.
 */
public class BreakTag extends Tag {
  public BreakTag(ParseContext context) throws ParseException {
    super(context);
  }
}
