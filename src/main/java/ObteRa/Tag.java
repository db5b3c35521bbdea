package ObteRa;

/**
 * The tag of one rsb: element of a script.
 */
public abstract class Tag {
  protected final ParseContext context;

  protected Tag(ParseContext context) throws ParseException {
    this.context = context;
  }

  /**
   * Runs the tag. Only the tags that table and procedure scripts use can run.
   */
  public void run(ExecutionContext g) throws ApiException {
    // Tags that do not override run end here; the message names the keyword from the parse
    // context.
    throw new ParseException("rsb:run", "The keyword '" + context.getName() + "' cannot be run in a table or procedure script.", context);
  }
}
