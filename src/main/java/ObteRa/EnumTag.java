package ObteRa;

/**
 * The tag of rsb:enum; the table and procedure scripts do not use it, so it cannot run.
 */
public class EnumTag extends Tag {
  public EnumTag(ParseContext context) throws ParseException {
    super(context);
  }
}
