package ObteRa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A record of named values: the inputs of a request, an output row, an item of the connection or
 * the description of a column. Names are case-insensitive and keep the order in which they were
 * first set. A name may hold several values: setting a name that ends in "#" appends a value under
 * the name without the "#". An absent name or index reads as "".
 */
public class QueryResult {
  /**
   * Key is the lower-cased name; the value keeps the spelling of the first set. values uses the
   * same keys.
   */
  private final Map<String, String> names = new LinkedHashMap<String, String>();
  private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
  /**
   * Kept apart from the values: copyFrom and clear leave it alone.
   */
  private final List<QueryResult> entries = new ArrayList<QueryResult>();

  public String getValue(String name) {
    return getValue(name, 0);
  }

  /**
   * The value of a name the record must hold.
   */
  public String getString(String name) throws ApiException {
    // A name set to null still counts, since setValue stores it as "".
    if (getCount(name) == 0) throw new ApiException("rsb:value", "The value " + name + " is missing.");
    return getValue(name);
  }

  /**
   * Reads the value at a 0-based index.
   */
  public String getValue(String name, int index) {
    List<String> list = values.get(name.toLowerCase());
    // A negative index or one past the end reads as "" rather than throwing.
    return list == null || index < 0 || index >= list.size() ? "" : list.get(index);
  }

  /**
   * Replaces the values of the name with this one, or appends it when the name ends in "#".
   */
  public void setValue(String name, String value) {
    boolean append = name.endsWith("#");
    // Only one trailing "#" is removed, so "A##" appends under "A#".
    if (append) name = name.substring(0, name.length() - 1);
    String key = name.toLowerCase();
    List<String> list = values.get(key);
    if (list == null) {
      list = new ArrayList<String>();
      values.put(key, list);
      // The first spelling is kept; later sets in other case don't change it.
      names.put(key, name);
    } else if (!append) {
      // A plain set drops the earlier values; "Name#" keeps them and adds one.
      list.clear();
    }
    list.add(value == null ? "" : value);
  }

  public int getCount(String name) {
    List<String> list = values.get(name.toLowerCase());
    return list == null ? 0 : list.size();
  }

  /**
   * The names matching the pattern, where "*" stands for any run of characters.
   */
  public Vector<String> getAttributeNames(String pattern) {
    Pattern p = wildcard(pattern);
    Vector<String> found = new Vector<String>();
    // Matched against the names as first spelled, in first-set order.
    for (String name : names.values()) {
      if (p.matcher(name).matches()) found.add(name);
    }
    return found;
  }

  /**
   * Removes every name matching the pattern.
   */
  public void clear(String pattern) {
    // getAttributeNames returns a new Vector, so removing while looping over it is allowed.
    for (String name : getAttributeNames(pattern)) {
      names.remove(name.toLowerCase());
      values.remove(name.toLowerCase());
    }
  }

  /**
   * Copies every name and its values from src, replacing the values of names already present.
   */
  public void copyFrom(QueryResult src) {
    for (Map.Entry<String, String> name : src.names.entrySet()) {
      // The existing spelling wins; the list is copied, so later changes to src don't show here.
      names.putIfAbsent(name.getKey(), name.getValue());
      values.put(name.getKey(), new ArrayList<String>(src.values.get(name.getKey())));
    }
  }

  /**
   * Records kept beside the values, such as rows that carry no named value of their own.
   */
  public List<QueryResult> getEntries() {
    return entries;
  }

  private static Pattern wildcard(String pattern) {
    // Each "*" closes the quoted part, adds ".*" and reopens it: "Id*" matches "ID" and "Id_2".
    return Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  }
}
