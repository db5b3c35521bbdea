package ObteRa;

/**
 * The tag of rsb:select and rsb:switch; the table and procedure scripts do not use it, so it cannot run.
 */
public class SelectTag extends Tag {
  /**
   * Only passes the context on; this class adds nothing of its own.
   */
  public SelectTag(ParseContext context) throws ParseException {
    super(context);
  }
}
