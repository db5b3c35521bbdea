package ObteRa;

/**
 * The tag of rsb:cache; the table and procedure scripts do not use it, so it cannot run.
 */
public class CacheTag extends Tag {
  /**
   * The class overrides nothing of Tag; only its parsing is kept.
   */
  public CacheTag(ParseContext context) throws ParseException {
    super(context);
  }
}
