/*
 * Turns a parsed rsb: element into the matching tag object by its keyword, compared without regard
 * to case. Several keywords share a class (select and switch; equal and equals; exist, exists and
 * notnull; notexist, notexists and null; notequal and notequals; validate and assert), and push
 * chooses between a CallTag in push mode and a PushTag by its attributes. A context yields a tag
 * only once, and later calls return null. A new tag is stored as the context's current tag and
 * then announced to the parent's current tag when that is a TagListener, while unknown keywords or
 * names without the rsb: prefix raise ParseException.
 */
package ObteRa;

import java.util.Enumeration;

public class TagFactory {

  /**
   * Creates a tag based on the given context.
   * @param context
   * @return
   */
  public static Tag createTag(ParseContext context) throws ParseException {
    Tag result = null;
    String name = context.getKeyword();
    
    // Returning null instead of a second tag keeps one tag per context, so a repeated call neither
    // rebuilds the tag nor notifies the parent again.
    if (context.currentTag != null) {
      // A tag has already been created for this context.
      return null;
    }
    
    // The prefix test is case-sensitive while keyword matching is not: rsb:IF yields an IfTag, but
    // RSB:if falls through to the outer exception.
    if (context.getName().startsWith("rsb:")) {
      if (name.equalsIgnoreCase("info")) {
        result = new InfoTag(context);
 
      } else if (name.equalsIgnoreCase("set")) {
        result = new SetTag(context);

      } else if (name.equalsIgnoreCase("setc")) {
        result = new SetCommand(context);
        
      } else if (name.equalsIgnoreCase("setm")) {
        result = new SetMetaTag(context);

      } else if (name.equalsIgnoreCase("call")) {
        result = new CallTag(context);

      } else if (name.equalsIgnoreCase("check")) {
        result = new CheckTag(context);

      } else if (name.equalsIgnoreCase("enum")) {
        result = new EnumTag(context);

      } else if (name.equalsIgnoreCase("first")) {
        result = new FirstTag(context);

      } else if (name.equalsIgnoreCase("last")) {
        result = new LastTag(context);

      } else if (name.equalsIgnoreCase("unset")) {
        result = new UnsetTag(context);

      } else if (name.equalsIgnoreCase("restrict")) {
        result = new RestrictTag(context);

      } else if (name.equalsIgnoreCase("include")) {
        result = new IncludeTag(context);

      } else if (name.equalsIgnoreCase("includec")) {
        result = new IncludeCTag(context);

      } else if (name.equalsIgnoreCase("map")) {
        result = new MapTag(context);

      } else if (name.equalsIgnoreCase("cache")) {
        result = new CacheTag(context);

      } else if (name.equalsIgnoreCase("select") || name.equalsIgnoreCase("switch")) {
        result = new SelectTag(context);

      } else if (name.equalsIgnoreCase("case")) {
        result = new CaseTag(context);

      } else if (name.equalsIgnoreCase("render")) {
        result = new RenderTag(context);

      } else if (name.equalsIgnoreCase("else")) {
        result = new ElseTag(context);

      } else if (name.equalsIgnoreCase("equal") || name.equalsIgnoreCase("equals")) {
        result = new EqualTag(context);
        
      } else if (name.equalsIgnoreCase("exist") || name.equalsIgnoreCase("exists") || 
              name.equalsIgnoreCase("notnull")) {
        result = new ExistTag(context);

      } else if (name.equalsIgnoreCase("notexist") || name.equalsIgnoreCase("notexists") || 
              name.equalsIgnoreCase("null")) {
        result = new NullTag(context);
        
      } else if (name.equalsIgnoreCase("notequal") || name.equalsIgnoreCase("notequals")) {
        result = new NotEqualTag(context);

      } else if (name.equalsIgnoreCase("if")) {
        result = new IfTag(context);

      } else if (name.equalsIgnoreCase("throw")) {
        result = new ThrowTag(context);

      } else if (name.equalsIgnoreCase("finally")) {
        result = new FinallyTag(context);

      } else if (name.equalsIgnoreCase("pipe")) {
        result = new PipeTag(context);

      } else if (name.equalsIgnoreCase("try")) {
        result = new TryTag(context);

      } else if (name.equalsIgnoreCase("print")) {
        result = new PrintTag(context);

      } else if (name.equalsIgnoreCase("catch")) {
        result = new CatchTag(context);

      } else if (name.equalsIgnoreCase("break")) {
        result = new BreakTag(context);

      } else if (name.equalsIgnoreCase("push")) {
        // Could either be an OP call or a push tag.
        boolean isOp = false;
        
        // Attributes are scanned until the first whose lower-cased name begins with op, so op, OP
        // or any longer name with that start marks an op call.
        for (Enumeration a = context.attributes.elements(); a.hasMoreElements(); ) {
          Attribute attr = (Attribute)a.nextElement();
          
          if (attr.getName().toLowerCase().startsWith("op")) {
            // This is an op call. We still use the "call" tag to get this done.
            isOp = true;
            break;
          }
        }
        
        if (isOp) {
          // This is an op call.
          CallTag tag = new CallTag(context);
          // Push mode is the only difference from the CallTag built for the call keyword.
          tag.setPushMode(true);
          result = tag;
          
        } else {
          // This is just a push.
          result = new PushTag(context);
        }

      } else if (name.equalsIgnoreCase("match")) {
        result = new MatchTag(context);

      } else if (name.equalsIgnoreCase("continue")) {
        result = new ContinueTag(context);

      } else if (name.equalsIgnoreCase("default")) {
        result = new DefaultTag(context);

      } else if (name.equalsIgnoreCase("script")) {
        result = new ScriptTag(context);

      } else if (name.equalsIgnoreCase("connector")) {
          result = new ConnectorTag(context);
          
      } else if (name.equalsIgnoreCase("import")) {
        result = new ImportTag(context);
        
      } else if (name.equalsIgnoreCase("validate") || name.equalsIgnoreCase("assert")) {
        result = new ValidateTag(context);
        
      } else {
        // The throw comes before currentTag is assigned, so an unrecognised keyword leaves the
        // context without a tag and the parent is not notified.
        throw new ParseException("rsb:parse", "Could not recognize the keyword '" + 
            name + "'. Please verify the keyword name.", context);
      }

      // Stash this tag as the current tag.
      context.currentTag = result;
 
      // The parent is told of the child only after context.currentTag is set, so onChildTag sees
      // the new tag on the context; a parent with no current tag, or one that is not a
      // TagListener, is skipped.
      if (context.getParent() != null) {
        if (context.getParent().currentTag instanceof TagListener) {
          // Notify of the child tag being created.
          ((TagListener)context.getParent().currentTag).onChildTag(context);
        }
      }
      
    } else {
      // A name without the exact rsb: prefix is reported with its full name, whereas an unknown
      // rsb: keyword is reported by keyword alone.
      throw new ParseException("rsb:parse", "Could not recognize the keyword '" + 
          context.getName() + "'. Please verify the keyword name.", context);
    }
    
    return result;
  }
}
