package ObteRa;

/**
 * The tag of rsb:continue; the table and procedure scripts do not use it, so it cannot run.
 */
public class ContinueTag extends Tag {
  public ContinueTag(ParseContext context) throws ParseException {
    // Only hands the context to Tag.
    super(context);
  }
}
