package ObteRa;

/**
 * The tag of rsb:try; the table and procedure scripts do not use it, so it cannot run.
 */
public class TryTag extends Tag {
  /**
   * Run is not overridden, so running this tag throws the ParseException from Tag.run.
   */
  public TryTag(ParseContext context) throws ParseException {
    super(context);
  }
}
