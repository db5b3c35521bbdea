package ObteRa;

import java.util.List;

/**
 * The state of a running script: the request, the current item (the script's inputs, or inside
 * rsb:call the record being handled), the method run and the rows pushed so far.
 */
public class ExecutionContext {
  final ExecutableRequest request;
  final QueryResult item;
  final String method;
  final List<QueryResult> results;

  ExecutionContext(ExecutableRequest request, QueryResult item, String method, List<QueryResult> results) {
    this.request = request;
    this.item = item;
    this.method = method;
    this.results = results;
  }

  /**
   * Request, method and results are shared, so rows pushed inside rsb:call land in the same list.
   */
  ExecutionContext withItem(QueryResult item) {
    return new ExecutionContext(request, item, method, results);
  }
}
