package ObteRa;

/**
 * rsb:set: sets a value of the current item, evaluating its expression.
 */
public class SetTag extends TagCommand {
  public SetTag(ParseContext context) throws ParseException {
    super(context);
  }

  /**
   * The name this command reports itself by, matching its script element.
   */
  protected String getTagName() {
    return "rsb:set";
  }
}
