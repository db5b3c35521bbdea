package ObteRa;

/**
 * rsb:info: the description of a script, its columns (attr) and inputs (input); running it does
 * nothing.
 */
public class InfoTag extends Tag {
  public InfoTag(ParseContext context) throws ParseException {
    super(context);
  }

  public void run(ExecutionContext g) {
  }
}
