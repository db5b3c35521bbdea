package ObteRa;

/**
 * The base of the set tags: sets the item value named by the attribute "attr" to the attribute
 * "value", which is either literal text or an Expression (when it holds [...]). "_input.name" names
 * the input name.
 */
public abstract class TagCommand extends Tag {
  protected Object value;
  protected Expression expression;
  private final String attr;

  protected TagCommand(ParseContext context) throws ParseException {
    super(context);
    attr = context.getAttribute("attr");
    String text = context.getAttribute("value");
    // Any [ anywhere makes the whole value an expression, evaluated on each run; otherwise the
    // text is used literally.
    if (text.contains("[")) expression = new Expression(text);
    else value = text;
  }

  protected abstract String getTagName();

  protected String getValue(ExecutionContext g) throws ApiException {
    return value != null ? value.toString() : expression.evaluate(g.item);
  }

  public void run(ExecutionContext g) throws ApiException {
    // "_input." is 7 characters, so attr "_input.name" sets the item value "name"; other names are
    // used whole.
    g.item.setValue(attr.startsWith("_input.") ? attr.substring(7) : attr, getValue(g));
  }
}
