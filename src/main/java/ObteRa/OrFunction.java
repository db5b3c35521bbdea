package ObteRa;

/**
 * Formatter that returns the boolean OR of the input value and the first argument.
 */
public class OrFunction extends FormatterBase implements Formatter {

  /**
   * Returns the documentation of this formatter.
   */
  public String getDocumentation() {
    return "<rsb:info title='[rss:attr | or(value)]' desc='Returns the OR of two values.  The values provided on each side must be 1/0, yes/no or true/false.'>" +
           "<ns prefix=Math " +
           "            name=http://www.scripting.example/formatters/math />" +
           "<input name='value' desc='The boolean value to compare by.' required='true' />" +
           "<output desc='The binary OR of the two inputs.'/>" +
           "</rsb:info>"; 
  }

  /**
   * Overrides evaluate in the FormatterBase base class.
   */
  @Override
  public String evaluate(String input, String[] arguments) throws ApiException {   
    // At least one argument is required; only the first is read, and any extra arguments are
    // ignored.
    if(arguments.length < 1)
      throw new ApiException(StringUtils.nameOf(this), "You must provide at least one parameter.");

    try{
      // An input that cannot be parsed counts as false rather than failing, so the argument alone
      // decides. A true input returns at once without reading the argument.
      if(StringUtils.toBoolean(input,false)) return "true";     
    } catch (Exception e) {}

    try{
      // A parse failure on the argument also yields "false", so this formatter returns "true" or
      // "false" and never throws.
      if(StringUtils.toBoolean(arguments[0],false))
        return "true";
      else return "false";
    } catch (Exception e) { return "false";}
  
  }
}
