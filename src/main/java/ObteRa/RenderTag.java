package ObteRa;

/**
 * The tag of rsb:render; the table and procedure scripts do not use it, so it cannot run.
 */
public class RenderTag extends Tag {
  /**
   * Parsing is left wholly to Tag; this class adds no members.
   */
  public RenderTag(ParseContext context) throws ParseException {
    super(context);
  }
}
