package ObteRa;

/**
 * The tag of rsb:validate and rsb:assert; the table and procedure scripts do not use it, so it cannot run.
 */
public class ValidateTag extends Tag {
  /**
   * Run is not overridden, so running this tag throws the ParseException from Tag.run.
   */
  public ValidateTag(ParseContext context) throws ParseException {
    super(context);
  }
}
