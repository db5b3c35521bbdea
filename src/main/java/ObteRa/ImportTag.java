package ObteRa;

/**
 * The tag of rsb:import; the table and procedure scripts do not use it, so it cannot run.
 */
public class ImportTag extends Tag {
  public ImportTag(ParseContext context) throws ParseException {
    super(context);
  }
}
