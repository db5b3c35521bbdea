package ObteRa;

/**
 * The tag of rsb:check; the table and procedure scripts do not use it, so it cannot run.
 */
public class CheckTag extends Tag {
  /**
   * The class overrides nothing of Tag; only its parsing is kept.
   */
  public CheckTag(ParseContext context) throws ParseException {
    super(context);
  }
}
