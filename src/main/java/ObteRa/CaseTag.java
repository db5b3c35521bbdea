package ObteRa;

/**
 * The tag of rsb:case; the table and procedure scripts do not use it, so it cannot run.
 */
public class CaseTag extends Tag {
  /**
   * The class overrides nothing of Tag; only its parsing is kept.
   */
  public CaseTag(ParseContext context) throws ParseException {
    super(context);
  }
}
