package ObteRa;

/**
 * The type of an expression's result.
 */
public enum ValueType {
  /**
   * This is the only member, so every expression result has this type.
   */
  Str
}
