package ObteRa;

/**
 * The tag of rsb:includec; the table and procedure scripts do not use it, so it cannot run.
 */
public class IncludeCTag extends Tag {
  public IncludeCTag(ParseContext context) throws ParseException {
    super(context);
  }
}
