package ObteRa;

/**
 * The tag of rsb:last; the table and procedure scripts do not use it, so it cannot run.
 */
public class LastTag extends Tag {
  public LastTag(ParseContext context) throws ParseException {
    // Tag receives the whole parsed element, and nothing more is read here.
    super(context);
  }
}
