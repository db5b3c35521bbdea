package ObteRa;

/**
 * The tag of rsb:null; the table and procedure scripts do not use it, so it cannot run.
 */
public class NullTag extends Tag {
  public NullTag(ParseContext context) throws ParseException {
    // Only the base Tag constructor runs, and nothing else is read here.
    super(context);
  }
}
