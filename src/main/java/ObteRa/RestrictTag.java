package ObteRa;

/**
 * The tag of rsb:restrict; the table and procedure scripts do not use it, so it cannot run.
 */
public class RestrictTag extends Tag {
  public RestrictTag(ParseContext context) throws ParseException {
    super(context);
  }
}
