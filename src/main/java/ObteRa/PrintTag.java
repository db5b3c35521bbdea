package ObteRa;

/**
 * The tag of rsb:print; the table and procedure scripts do not use it, so it cannot run.
 */
public class PrintTag extends Tag {
  /**
   * Parsing is left wholly to Tag; this class adds no members.
   */
  public PrintTag(ParseContext context) throws ParseException {
    super(context);
  }
}
