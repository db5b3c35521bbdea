package ObteRa;

/**
 * The tag of rsb:finally; the table and procedure scripts do not use it, so it cannot run.
 */
public class FinallyTag extends Tag {
  public FinallyTag(ParseContext context) throws ParseException {
    super(context);
  }
}
