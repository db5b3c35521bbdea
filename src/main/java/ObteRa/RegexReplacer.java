package ObteRa;

import java.util.regex.Matcher;

/**
 * Wraps a Matcher over an input string and tracks the bounds of the current match, offering
 * StringBuffer based replacement.
 */

class RegexReplacer {

    /**
     * Null is allowed; find() then reports no match, but group() and appendReplacement() would
     * dereference it.
     */
    private Matcher matcher = null;

    private int matchStart = 0;
    private int matchEnd = 0;
    private int previousEnd = 0;

    private boolean matched = false;

    private String input = "";

    /**
     * Creates a new instance of a RegexReplacer over the <code>input</code> String.
     * 
     * @param matcher
     *            the Matcher for the input, may be null
     */
    public RegexReplacer(String input, Matcher matcher) {
        this.input = input;
        this.matcher = matcher;

        reset();
    }

    public boolean getMatched() {
        return matched;
    }

    public boolean find() {

        boolean found = false;

        if (matcher != null) {
            found = matcher.find();
            if (found) {
                // The previous match's end is saved before the bounds move, so previousEnd always
                // trails matchEnd by one match.
                previousEnd = matchEnd;

                matchStart = matcher.start();
                matchEnd = matcher.end();
            }
        }
        return found;
    }

    public String group(int group) {
        return matcher.group(group);
    }

    public void reset() {

        if (matcher != null) {
            matcher.reset();
        }

        matchStart = 0;
        matchEnd = 0;
        previousEnd = 0;

        // Reset leaves the matcher already advanced to the first match, so callers must use the
        // current match before calling find() again.
        matched = find();
    }

    public void appendReplacement(StringBuffer buffer, String replacement) {
        matcher.appendReplacement(buffer, replacement);
    }

    public String remainder() {
        // After find() returns false, matchEnd still holds the last match's end, so this yields
        // the text after the final match; with no match at all it is the whole input.
        return input.substring(matchEnd);
    }

    /**
     * Replaces every match with the replacement and appends the result to the buffer.
     */

    public void replaceInto(StringBuffer buffer, String replacement) {

        /*
         * Reset the object and start there
         */
        reset();

        /*
         * Loop through it and replace
         */
        if (matched) {
            // A do-while is used because reset() already consumed the first match; a plain while
            // (find()) would skip it.
            do {
                appendReplacement(buffer, replacement);
            } while (find());
        }

        /*
         * Get the remainder
         */
        buffer.append(remainder());

        /*
         * Reset for future calls
         */
        reset();
    }

    /**
     * Simple replaceAll implementation built on replaceInto().
     * 
     * @param replacement the replacement for each match
     * @return the input with all matches replaced
     */
    public String replaceAll(String replacement) {

        StringBuffer buffer = new StringBuffer();
        replaceInto(buffer, replacement);

        return buffer.toString();
    }

}
