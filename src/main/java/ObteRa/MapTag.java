package ObteRa;

/**
 * The tag of rsb:map; the table and procedure scripts do not use it, so it cannot run.
 */
public class MapTag extends Tag {
  public MapTag(ParseContext context) throws ParseException {
    // Tag receives the whole parsed element, and this class reads nothing more.
    super(context);
  }
}
