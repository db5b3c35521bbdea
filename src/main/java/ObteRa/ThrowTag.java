package ObteRa;

/**
 * The tag of rsb:throw; the table and procedure scripts do not use it, so it cannot run.
 */
public class ThrowTag extends Tag {
  /**
   * Run is not overridden, so running this tag throws the ParseException from Tag.run.
   */
  public ThrowTag(ParseContext context) throws ParseException {
    super(context);
  }
}
