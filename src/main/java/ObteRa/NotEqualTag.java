package ObteRa;

/**
 * The tag of rsb:notequal; the table and procedure scripts do not use it, so it cannot run.
 */
public class NotEqualTag extends Tag {
  public NotEqualTag(ParseContext context) throws ParseException {
    // Tag receives the whole parsed element, and nothing more is read here.
    super(context);
  }
}
