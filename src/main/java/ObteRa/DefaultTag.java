package ObteRa;

/**
 * The tag of rsb:default; the table and procedure scripts do not use it, so it cannot run.
 */
public class DefaultTag extends Tag {
  public DefaultTag(ParseContext context) throws ParseException {
    // Only hands the context to Tag.
    super(context);
  }
}
