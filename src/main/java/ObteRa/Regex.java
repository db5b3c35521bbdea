package ObteRa;

import java.util.regex.Pattern;

class Regex {
    private Pattern patobj = null;
    private int sysoptioms = 0;

    public Regex(String rePattern) {
        this(rePattern, 0);
    }

    /**
     * Bit 1 and bit 2 are exclusive, so bit 2 is ignored whenever bit 1 is set. Bit 4 is
     * independent of both.
     */
    public Regex(String rePattern, int reOptions) {
        this.sysoptioms = 0;
        // Map option bits to java.util.regex.Pattern flags
        if ((reOptions & 1) == 1) {
            this.sysoptioms |= Pattern.DOTALL;
        } else if ((reOptions & 2) == 2) {
            this.sysoptioms |= Pattern.MULTILINE;
        }
        if ((reOptions & 4) == 4) {
            this.sysoptioms |= Pattern.CASE_INSENSITIVE;
        }
        this.patobj = Pattern.compile(rePattern, this.sysoptioms);
    }

    public boolean matches(String rePattern) {
        return this.patobj.matcher(rePattern).matches();
    }

    public RegexReplacer matcher(String sValue) {
        return new RegexReplacer(sValue, this.patobj.matcher(sValue));
    }

    /**
     * Replaces the first match of searchStr, which is read as a regex, not a literal. The input is
     * returned unchanged when there is no match.
     */
    public static String replaceFirst(String mainStr, String searchStr, String replaceStr) {
        Regex or = new Regex(searchStr, 0);
        RegexReplacer rt = or.matcher(mainStr);
        if (!rt.getMatched()) {
            return mainStr;
        }
        StringBuffer buffer = new StringBuffer();
        rt.appendReplacement(buffer, replaceStr);
        return buffer.append(rt.remainder()).toString();
    }
}
