package ObteRa;

/**
 * The tag of rsb:pipe; the table and procedure scripts do not use it, so it cannot run.
 */
public class PipeTag extends Tag {
  /**
   * Parsing is left wholly to Tag; this class adds no members.
   */
  public PipeTag(ParseContext context) throws ParseException {
    super(context);
  }
}
