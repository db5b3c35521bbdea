package ObteRa;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The "language.service" object of a connection: its named items (the connection properties as
 * "_connection", the statement being run as "_query") and its table and procedure scripts, the
 * built-in ones and those in the folder named by the Location property.
 */
public class ConnectionService {
  private final Map<String, QueryResult> items = new HashMap<String, QueryResult>();
  /**
   * Case-insensitive, so a script name matches its file whatever the letter case.
   */
  private final Map<String, ScriptFile> scripts = new TreeMap<String, ScriptFile>(String.CASE_INSENSITIVE_ORDER);

  public ConnectionService(QueryResult connection) throws ApiException {
    items.put("_connection", connection);
    // Built-in scripts go in first, and readLocation never replaces an entry, so a Location file
    // with the same name is ignored.
    for (ScriptFile script : ScriptFile.readBuiltIn()) scripts.put(script.getName(), script);
    readLocation();
  }

  /**
   * The item of this name; an absent one is created empty.
   */
  public QueryResult getItem(String name) {
    // The new empty item is stored, so later calls return that same object.
    return items.computeIfAbsent(name, n -> new QueryResult());
  }

  public void setItem(String name, QueryResult item) {
    items.put(name, item);
  }

  /**
   * The script of a table or procedure; the Location folder is read again for one written since.
   */
  public ScriptFile getScript(String name) throws ApiException {
    if (!scripts.containsKey(name)) readLocation();
    ScriptFile script = scripts.get(name);
    if (script == null) throw new ApiException("500", "The table or procedure '" + name + "' does not exist.");
    return script;
  }

  public List<ScriptFile> getScripts() throws ApiException {
    readLocation();
    return new ArrayList<ScriptFile>(scripts.values());
  }

  private void readLocation() throws ApiException {
    String location = getItem("_connection").getValue("location");
    // No Location, or a folder that cannot be listed, adds nothing: listFiles then returns null.
    File[] files = StringUtils.isEmpty(location) ? null : new File(location).listFiles((dir, n) -> n.toLowerCase().endsWith(".rsd"));
    for (int i = 0; files != null && i < files.length; i++) {
      // Drops the four-character ".rsd" extension: "Orders.rsd" gives "Orders".
      String name = files[i].getName().substring(0, files[i].getName().length() - 4);
      // A name already known is not read again, so an edited file keeps the content that was first
      // read.
      if (!scripts.containsKey(name)) scripts.put(name, ScriptFile.read(files[i].toPath()));
    }
  }
}
