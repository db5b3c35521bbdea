package ObteRa;

/**
 * The tag of rsb:setm; the table and procedure scripts do not use it, so it cannot run.
 */
public class SetMetaTag extends Tag {
  /**
   * Only passes the context on; this class adds nothing of its own.
   */
  public SetMetaTag(ParseContext context) throws ParseException {
    super(context);
  }
}
