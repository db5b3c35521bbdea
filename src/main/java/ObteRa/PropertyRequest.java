package ObteRa;

/**
 * One setting handed to PropertyComponent.config: "Name" reads the property, "Name=value" sets it.
 */
public class PropertyRequest {
  private final String name;
  private final String value;

  public PropertyRequest(String setting) {
    // Only the first '=' splits, so "A=b=c" sets A to "b=c"; the name is trimmed, the value is
    // not.
    int eq = setting.indexOf('=');
    name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    // Null marks a get; "Name=" sets the empty string.
    value = eq < 0 ? null : setting.substring(eq + 1);
  }

  /**
   * Property names are matched ignoring case.
   */
  public boolean isNamed(String name) {
    return this.name.equalsIgnoreCase(name);
  }

  public boolean isGet() {
    return value == null;
  }

  public String getValue() {
    return value;
  }

  /**
   * The value as a boolean (true/yes/on/1, anything else false).
   */
  public boolean getBoolean() {
    return StringUtils.toBoolean(value, false);
  }

  String getName() {
    return name;
  }
}
