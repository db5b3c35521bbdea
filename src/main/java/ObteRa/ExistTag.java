package ObteRa;

/**
 * The tag of rsb:exists; the table and procedure scripts do not use it, so it cannot run.
 */
public class ExistTag extends Tag {
  public ExistTag(ParseContext context) throws ParseException {
    super(context);
  }
}
