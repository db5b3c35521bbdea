package ObteRa;

/**
 * rsb:push: adds a copy of the current item to the script's result rows.
 */
public class PushTag extends Tag {
  public PushTag(ParseContext context) throws ParseException {
    super(context);
  }

  public void run(ExecutionContext g) {
    QueryResult row = new QueryResult();
    // The values are copied, so later changes to the item don't alter this row.
    row.copyFrom(g.item);
    g.results.add(row);
  }
}
