package ObteRa;

/**
 * A value in a statement: the text of a literal (NULL reads as ""), or the name of a ? parameter
 * (@1, @2, ...).
 */
public class Operand {
  public String value;
  private final boolean parameter;

  public Operand(String value, boolean parameter) {
    this.value = value;
    // When parameter is true, value is a name such as "@1", not literal text.
    this.parameter = parameter;
  }

  public boolean isParameter() {
    return parameter;
  }
}
