package ObteRa;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * rsb:call op="name": runs a script command or an API operation with a copy of the current item
 * as its inputs (an API operation also gets the connection settings), then runs its tags once for
 * each record the operation publishes, with that record as the item. An op naming a feed file (a
 * path, or a file:// URL) reads the file's items as the records instead. In push mode (rsb:push
 * op="name") each record is pushed as it is.
 */
public class CallTag extends Tag implements TagListener {
  private final List<Tag> steps = new ArrayList<Tag>();
  private boolean pushMode;

  public CallTag(ParseContext context) throws ParseException {
    super(context);
  }

  public void setPushMode(boolean pushMode) {
    this.pushMode = pushMode;
  }

  public void onChildTag(ParseContext child) {
    steps.add(child.currentTag);
  }

  public void run(ExecutionContext g) throws ApiException {
    String name = context.getAttribute("op");
    // In push mode each record goes to the outer results unchanged and the child tags are skipped.
    Describable each = row -> {
      if (pushMode) {
        g.results.add(row);
      } else {
        // Each record gets its own context, so the steps see that record as the item.
        ExecutionContext inner = g.withItem(row);
        for (Tag step : steps) step.run(inner);
      }
    };
    if (new File(PathUtil.resolvePath(g, name.startsWith("file://") ? name.substring(7) : name)).isFile()) {
      List<QueryResult> items = new ArrayList<QueryResult>();
      // The feed loads into its own list first, then every row goes through the same handler as
      // operation records.
      new FileFeedSource(name).load(new ExecutionContext(g.request, g.item, g.method, items), false);
      for (QueryResult row : items) each.addResult(row);
      return;
    }
    Operation op = resolve(name);
    QueryResult input = new QueryResult();
    input.copyFrom(g.item);
    // Only QboBase operations get the connection properties added to their input.
    if (op instanceof QboBase) QbConnectionSettings.populateConnectionProps(g.request, input);
    g.request.execute(op, input, each);
  }

  /**
   * The script commands by name; any other name is an API operation.
   */
  private static Operation resolve(String name) throws ApiException {
    // Names match exactly, case included; any other name goes to OperationResolver.
    if (name.equals("quickbooksonlineadoOnlineSearch")) return new EntitySearchCommand();
    if (name.equals("quickbooksonlineadoOnlineWrite")) return new QuickBooksOnlineWriter();
    if (name.equals("quickbooksonlineadoOnlineUpdate")) return new EntityUpdateCommand();
    if (name.equals("quickbooksonlineadoOnlineExecuteReport")) return new QuickBooksReport();
    if (name.equals("quickbooksonlineadoOnlineCreateReportSchema")) return new QboReportSchemaGenerator();
    if (name.equals("quickbooksonlineadoOnlineGetDeleted")) return new DeletedRowsQuery();
    return new OperationResolver().resolveOperation(name);
  }
}
