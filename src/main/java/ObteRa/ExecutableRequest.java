package ObteRa;

import java.util.ArrayList;
import java.util.List;

/**
 * The request context that scripts, commands and operations run in. Its root node holds the inputs;
 * setStringValue fills the record being built (the metadata node) and commitChanges hands that record
 * to the callback of the run, with the names prefixed "qb:" when an API operation (a QboBase) built it.
 * "language.service" is the connection's ConnectionService.
 */
public class ExecutableRequest implements DataSource {
  private final ConnectionService service;
  private final QueryResult inputs;
  private final Describable callback;
  private final String prefix;
  private QueryResult record = new QueryResult();

  public ExecutableRequest(ConnectionService service, QueryResult inputs) {
    // A top-level request has no callback and no prefix. Records it commits are handed to nobody.
    this(service, inputs, null, "");
  }

  private ExecutableRequest(ConnectionService service, QueryResult inputs, Describable callback, String prefix) {
    this.service = service;
    this.inputs = inputs;
    this.callback = callback;
    this.prefix = prefix;
  }

  /**
   * Runs the operation on these inputs; each record it commits goes to the callback.
   */
  public void execute(Operation op, QueryResult input, Describable callback) throws ApiException {
    // Each run gets a fresh request with its own empty record. Only a QboBase operation gets the
    // "qb:" prefix on committed names.
    op.execute(new ExecutableRequest(service, input, callback, op instanceof QboBase ? "qb:" : ""));
  }

  /**
   * Runs the operation on these inputs and returns the records it commits.
   */
  public QueryResult[] executeQuery(Operation op, QueryResult input) throws ApiException {
    List<QueryResult> rows = new ArrayList<QueryResult>();
    // Rows arrive through the callback in the order they are committed.
    execute(op, input, rows::add);
    return rows.toArray(new QueryResult[0]);
  }

  /**
   * Runs a table or procedure script for a method and returns the rows it pushed; an input not given
   * takes the default the script declares. While the last row carries rows@next, the script runs
   * again from that position for the next page.
   */
  public QueryResult[] executeScript(ScriptFile script, String method) throws ApiException {
    List<QueryResult> rows = new ArrayList<QueryResult>();
    QueryResult input = new QueryResult();
    for (QueryResult declared : script.getInputs()) {
      // Only non-empty defaults are set. They go in before the given inputs are copied in.
      if (!StringUtils.isEmpty(declared.getValue("default"))) input.setValue(declared.getValue("name"), declared.getValue("default"));
    }
    input.copyFrom(inputs);
    while (true) {
      QueryResult page = new QueryResult();
      // Each page runs on a fresh copy, so changes the script makes to it do not carry into the
      // next page.
      page.copyFrom(input);
      List<QueryResult> pushed = script.run(this, page, method);
      rows.addAll(pushed);
      // Paging ends on an empty page, or when the last row has no rows@next. Otherwise that value
      // is fed back as the next input.
      if (pushed.isEmpty() || StringUtils.isEmpty(pushed.get(pushed.size() - 1).getValue("rows@next"))) break;
      input.setValue("rows@next", pushed.get(pushed.size() - 1).getValue("rows@next"));
    }
    return rows.toArray(new QueryResult[0]);
  }

  public ConnectionService getEnvironment() {
    return service;
  }

  public QueryResult getRootNode() {
    return inputs;
  }

  public QueryResult getMetadataNode() {
    return record;
  }

  public QueryResult getSettingsNode() {
    // The settings are the connection's _connection item.
    return service.getItem("_connection");
  }

  public QueryResult getContextNode() {
    // This returns a new empty node on each call, so nothing set on it is kept.
    return new QueryResult();
  }

  public int getIntValue(String name) {
    return inputs.getCount(name);
  }

  public String getStringValue(String name) {
    return inputs.getValue(name);
  }

  public String getStringValueAt(String name, int index) {
    return inputs.getValue(name, index);
  }

  public void setStringValue(String name, String value) {
    record.setValue(name, value);
  }

  public void putNamedValue(String name, String value) {
    record.setValue(name, value);
  }

  public void removeValue(String name) {
    record.clear(name);
  }

  public String findValue(String name) {
    return record.getValue(name);
  }

  public void commitChanges() throws ApiException {
    QueryResult row = new QueryResult();
    for (String name : record.getAttributeNames("*")) {
      // The "#" suffix adds a value rather than replacing one, so every value of a multi-valued
      // name is copied. The entries of the record are appended after these values.
      for (int i = 0; i < record.getCount(name); i++) row.setValue(prefix + name + "#", record.getValue(name, i));
    }
    row.getEntries().addAll(record.getEntries());
    // The record is replaced before the callback runs, so the next commit always starts empty,
    // even with no callback.
    record = new QueryResult();
    if (callback != null) callback.addResult(row);
  }

  public Object getObject(String name) {
    // Only "language.service" is known; any other name gives null.
    return name.equals("language.service") ? service : null;
  }

  public void clearNode(String name) {
    service.getItem(name).clear("*");
  }

  public void setNode(String name, QueryResult node) {
    service.setItem(name, node);
  }

  public void addEntryWithOptions(Operation op, QueryResult node, Describable callback) throws ApiException {
    execute(op, node, callback);
  }

  public QueryResult[] getEntryChildren(Operation op, QueryResult node) throws ApiException {
    return executeQuery(op, node);
  }

  /**
   * Sets the value at a 0-based index of the record being built, keeping the others.
   */
  public void setStringValueAt(String name, String value, int index) {
    List<String> values = new ArrayList<String>();
    // Covers every position up to index or the current count, whichever is larger. For example,
    // index 2 with one value held gives three values, the new one last.
    for (int i = 0; i < Math.max(index + 1, record.getCount(name)); i++) values.add(i == index ? value : record.getValue(name, i));
    record.clear(name);
    // Appending with "#" rebuilds the values in order after the clear.
    for (String v : values) record.setValue(name + "#", v);
  }

  public void setNodeWithOptions(String name, QueryResult node, Describable options) throws ApiException {
    throw unsupported("setNodeWithOptions");
  }

  public void setNodeWithPair(String name, QueryResult node, Describable options, QueryResult node2) throws ApiException {
    throw unsupported("setNodeWithPair");
  }

  public void setNodeWithPairs(String name, QueryResult node, Describable options, QueryResult node2, QueryResult node3) throws ApiException {
    throw unsupported("setNodeWithPairs");
  }

  public QueryResult[] getNodeChildren(String name, QueryResult node) throws ApiException {
    throw unsupported("getNodeChildren");
  }

  public QueryResult[] queryNodes(String name, QueryResult node1, QueryResult node2) throws ApiException {
    throw unsupported("queryNodes");
  }

  public void addEntry(Operation op) throws ApiException {
    throw unsupported("addEntry");
  }

  public void addEntryWithNode(Operation op, QueryResult node) throws ApiException {
    throw unsupported("addEntryWithNode");
  }

  public void addEntryWithPair(Operation op, QueryResult node, Describable options, QueryResult node2) throws ApiException {
    throw unsupported("addEntryWithPair");
  }

  public QueryResult[] queryEntries(Operation op, QueryResult node1, QueryResult node2) throws ApiException {
    throw unsupported("queryEntries");
  }

  /**
   * Every member this context does not support throws this.
   */
  private static ApiException unsupported(String name) {
    return new ProcessingException("The request context does not support " + name + ".");
  }
}
