/*
 * Translates known English error messages into Japanese by exact-text lookup in a table filled
 * once in the constructor. A single shared instance serves the static helpers, which hand it to
 * Localization for plain messages or ApiException objects. Unlisted messages, or any language
 * other than Japanese, come back as the English text.
 */
package ObteRa;

import java.util.Hashtable;

public class MessageCatalog implements MessageTranslator {

    /**
     * Created when the class loads and passed to Localization by format and formatError.
     */
    public static MessageCatalog instance = new MessageCatalog();
    private Hashtable<String, String> messages = null;
    
    protected MessageCatalog() {
        // initialize message list
        messages = new Hashtable<String, String>();
    
// Keys must match the English message character for character, placeholders included; translations
// may reorder placeholders, as {1} and {0} are swapped in the required-attribute entry.
messages.put("The inputs could not be processed. An invalid attribute name '{0}' was used.", "入力を処理できませんでした。無効な属性名'{0}'が使用されています。");
messages.put("The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.", "操作{0}は、属性{1}の値として次の値のいずれかを想定します。有効な値：{2}。");
messages.put("The operation {0} expects a single value for the attribute {1}. More than one value was provided.", "操作{0}は、属性{1}のために1つの値のみを想定します。1つ以上の値が指定されています。");
messages.put("The attribute {0} is required by {1}.", "{1}は属性{0}を必要とします。");
// Same text as an earlier key except for the apostrophe after {1}, so both spellings receive the
// same translation.
messages.put("The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", "操作{0}は、属性{1}の値として次の値のいずれかを想定します。有効な値：{2}。");
messages.put("At least one attribute matching {0} is required to call the operation {1}.", "操作{1}を呼び出すには、{0}を一致する少なくとも1つの属性が必要です。");
messages.put("Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value.", "配列を値としてアクセスしようとしています。カウントを取得するにはname#を使用し、値を参照するにはname#1を使用してください。");
messages.put("Trying to access the value of an attribute that does not exist.", "存在していない属性の値をアクセスしようとしています。");
    }
    
    // returns the translation for the given language, or the message itself if none is known
    public String translate(String language, String message) {
        String out = message;
        if (language.equals(Localization.JAPANESE)) {
            String temp = messages.get(message);
            if (temp != null) {
                out = temp;
            }
        }
        return out;
    }
    
    public static String format(String value, Object... val) {
        return Localization.format(instance, value, val);
    }
    
    public static ApiException formatError(
            String code, String msg, Object... val) {
        return Localization.createError(instance, code, msg, val);
    }
}
