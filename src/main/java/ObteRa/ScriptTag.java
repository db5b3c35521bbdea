package ObteRa;

import java.util.ArrayList;
import java.util.List;

/**
 * rsb:script: runs its tags in order; one with a method attribute runs only for that method.
 */
public class ScriptTag extends Tag implements TagListener {
  private final List<Tag> steps = new ArrayList<Tag>();

  public ScriptTag(ParseContext context) throws ParseException {
    super(context);
  }

  /**
   * Child tags are kept in the order they are reported, and that is the order they run in.
   */
  public void onChildTag(ParseContext child) {
    steps.add(child.currentTag);
  }

  public void run(ExecutionContext g) throws ApiException {
    String method = context.getAttribute("method");
    // An empty method attribute runs for every method; the method name is matched ignoring case.
    if (!method.isEmpty() && !method.equalsIgnoreCase(g.method)) return;
    for (Tag step : steps) step.run(g);
  }
}
