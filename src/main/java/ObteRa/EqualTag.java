package ObteRa;

/**
 * The tag of rsb:equal; the table and procedure scripts do not use it, so it cannot run.
 */
public class EqualTag extends Tag {
  public EqualTag(ParseContext context) throws ParseException {
    super(context);
  }
}
