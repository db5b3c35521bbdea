package ObteRa;

/**
 * The tag of rsb:first; the table and procedure scripts do not use it, so it cannot run.
 */
public class FirstTag extends Tag {
  public FirstTag(ParseContext context) throws ParseException {
    super(context);
  }
}
