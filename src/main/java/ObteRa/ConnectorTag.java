package ObteRa;

/**
 * The tag of rsb:connector; the table and procedure scripts do not use it, so it cannot run.
 */
public class ConnectorTag extends Tag {
  public ConnectorTag(ParseContext context) throws ParseException {
    // Only hands the context to Tag.
    super(context);
  }
}
