package ObteRa;

/**
 * The tag of rsb:catch; the table and procedure scripts do not use it, so it cannot run.
 */
public class CatchTag extends Tag {
  /**
   * The class overrides nothing of Tag; only its parsing is kept.
   */
  public CatchTag(ParseContext context) throws ParseException {
    super(context);
  }
}
