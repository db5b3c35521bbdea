package ObteRa;

/**
 * The tag of rsb:else; the table and procedure scripts do not use it, so it cannot run.
 */
public class ElseTag extends Tag {
  /**
   * This class adds nothing to Tag beyond being built for its tag.
   */
  public ElseTag(ParseContext context) throws ParseException {
    super(context);
  }
}
