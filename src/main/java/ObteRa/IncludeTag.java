package ObteRa;

/**
 * The tag of rsb:include; the table and procedure scripts do not use it, so it cannot run.
 */
public class IncludeTag extends Tag {
  public IncludeTag(ParseContext context) throws ParseException {
    super(context);
  }
}
