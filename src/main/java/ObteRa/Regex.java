package ObteRa;

import java.util.regex.Pattern;

class Regex {
    private Pattern compiledPattern = null;
    private int patternFlags = 0;

    public Regex(String rePattern) {
        this(rePattern, 0);
    }

    /**
     * Bit 1 and bit 2 are exclusive, so bit 2 is ignored whenever bit 1 is set. Bit 4 is
     * independent of both.
     */
    public Regex(String rePattern, int reOptions) {
        this.patternFlags = 0;
        // Map option bits to java.util.regex.Pattern flags
        if ((reOptions & 1) == 1) {
            this.patternFlags |= Pattern.DOTALL;
        } else if ((reOptions & 2) == 2) {
            this.patternFlags |= Pattern.MULTILINE;
        }
        if ((reOptions & 4) == 4) {
            this.patternFlags |= Pattern.CASE_INSENSITIVE;
        }
        this.compiledPattern = Pattern.compile(rePattern, this.patternFlags);
    }

    public boolean matches(String input) {
        return this.compiledPattern.matcher(input).matches();
    }

    public RegexReplacer matcher(String sValue) {
        return new RegexReplacer(sValue, this.compiledPattern.matcher(sValue));
    }

    /**
     * Replaces the first match of searchStr, which is read as a regex, not a literal. The input is
     * returned unchanged when there is no match.
     */
    public static String replaceFirst(String mainStr, String searchStr, String replaceStr) {
        Regex regex = new Regex(searchStr, 0);
        RegexReplacer replacer = regex.matcher(mainStr);
        if (!replacer.getMatched()) {
            return mainStr;
        }
        StringBuffer buffer = new StringBuffer();
        replacer.appendReplacement(buffer, replaceStr);
        return buffer.append(replacer.remainder()).toString();
    }
}
