/*
 * Handles the rsb:setc tag, whose value is its literal value or else its expression's text.
 */
package ObteRa;

public class SetCommand extends TagCommand {

	public SetCommand(ParseContext p) throws ParseException{
		super(p);
	}
  
  @Override
  protected String getTagName(){ return "rsb:setc"; }
  
  @Override
  protected String getValue(ExecutionContext g) throws ApiException{
    String val = "";
      
    // The expression's text is used without evaluating it.
    if(value == null && expression != null) val = expression.getText();
    else if(value != null) val = value.toString();
    
    return val;
  }
}
