/*
 * Returns the last component of a path held in the attribute value, accepting both backslash and
 * forward slash as separators, and yields an empty string for empty or blank input and for . or ..
 * components.
 */
package ObteRa;

public class FileNameFunction extends FormatterBase implements Formatter {
    
    public String getDescription() {
        return "<rsb:info title='[rss:attr | " + 
            StringUtils.nameOf(this) + "()]' " +
            "desc='Returns the file name from the path represented by the attribute value.'>" +
            "<ns prefix='Path'           name='http://www.scriptlib.example/formatters/path' />" +
            "<output desc='The name of the file including the file extension.'/>" + 
            "</rsb:info>";
    }
    
    @Override
    public String evaluate(String val, String [] params) throws ApiException {
            // Empty and whitespace-only values both yield an empty result before any parsing.
            if (StringUtils.isEmpty(val)) {
                return "";
            }
            
            if (StringUtils.isBlank(val)) {
                return "";
            }
            // split the path on either separator
            int slashIndex =  Math.max(val.lastIndexOf("\\"), val.lastIndexOf("/"));
            String nameStr = val;
            // With no separator the whole value is the name; "C:\dir/report.txt" gives
            // "report.txt", and a trailing separator as in "dir/" gives "".
            if (slashIndex >= 0) {
                nameStr = val.substring(slashIndex + 1);
            }
            if (nameStr.equals("..") || nameStr.equals(".")) {
                return "";
            } else {
                return nameStr;
            }
    }
    
}
