package ObteRa;

/**
 * The tag of rsb:unset; the table and procedure scripts do not use it, so it cannot run.
 */
public class UnsetTag extends Tag {
  /**
   * Run is not overridden, so running this tag throws the ParseException from Tag.run.
   */
  public UnsetTag(ParseContext context) throws ParseException {
    super(context);
  }
}
