package ObteRa;

/**
 * The tag of rsb:match; the table and procedure scripts do not use it, so it cannot run.
 */
public class MatchTag extends Tag {
  public MatchTag(ParseContext context) throws ParseException {
    // Only the base Tag constructor runs, and nothing else is read here.
    super(context);
  }
}
