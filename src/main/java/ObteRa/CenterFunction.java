/*
 * Centers an attribute value within a requested width by padding both sides with a fill character,
 * and supplies a markup description of the call's inputs and output; values already at least as
 * wide as the width come back unchanged.
 */
package ObteRa;

public class CenterFunction extends FormatterBase implements Formatter {
    
    public String getDescription() {
        return "<rsb:info title='[rss:attr | " + 
            "center(integer_width[, character])]' " +
            "desc='Returns the attribute value centered in a string of width " +
            "specified by the first parameter. Padding is done using the fillchar " + 
            "specified by the second parameter.'>" + 
            "<ns prefix=String         name=http://www.scriptlib.example/formatters/string />" + 
            "<input name='width'     desc='The total width of the output string.' required='true'/>" +
            "<input name='character' desc='The optional character used for padding. If not " + 
            "specified this defaults to a space.' default=' ' />" + 
            "<output desc='The centered string.'/>" +
            "</rsb:info>";
    }
    
    @Override
    public String evaluate(String val, String [] params) throws ApiException {
        // The width parameter is mandatory; the fill character is optional.
        if (params.length < 1) {
            throw new ApiException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        
        char padChar = ' ';
        if (params.length > 1) {
            // Only the first character of the second parameter is used, so "-*" pads with '-'.
            padChar = params[1].charAt(0);
        }
                       
        long totalLength = StringUtils.toLong(params[0], 0);
        // A width not greater than the value's length, including one that resolves to 0, returns
        // the value unchanged.
        if (val.length() < totalLength) {
            String outStr = "";
            long delta =  (totalLength - val.length());
            // Builds one side's padding; for "ab" and width 7, delta is 5 and this loop appends 2
            // characters, giving 3 pad characters, then "ab", then 2.
            for (int i = 0; i < (delta / 2); i++) {
                outStr = outStr + padChar;
            }
            // an odd delta puts the extra pad character on the left
            val = outStr + 
                  (((delta - (delta / 2)) == (delta / 2)) ? "" : "" + padChar) +
                  val + 
                  outStr;
        }       
        return val;
    }    
}
