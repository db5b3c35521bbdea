/*
 * Named-value store: set, test, read, plus a description.
 */
package ObteRa;

public interface Settings {

  void setValue(String name);

  boolean hasValue(String name);

  String getValue(String name);

  String describe();

}
