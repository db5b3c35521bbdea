/*
 * Subclasses FormatterBase without adding any members, so it inherits everything unchanged.
 */
package ObteRa;

public class BaseFormatter extends FormatterBase {}
