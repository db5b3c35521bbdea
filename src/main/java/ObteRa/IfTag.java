package ObteRa;

/**
 * The tag of rsb:if; the table and procedure scripts do not use it, so it cannot run.
 */
public class IfTag extends Tag {
  public IfTag(ParseContext context) throws ParseException {
    super(context);
  }
}
