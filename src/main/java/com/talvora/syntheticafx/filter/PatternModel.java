package com.talvora.syntheticafx.filter;

/**
 * The rules for matching text against a pattern.
 */
public interface PatternModel {

    /**
     * How the text of a cell matches the pattern, ignoring case.
     */
    enum MatchRule {
        CONTAINS,
        STARTS_WITH,
        ENDS_WITH,
        EQUALS;

        public boolean matches(String text, String pattern) {
            switch (this) {
                case STARTS_WITH:
                    // A pattern longer than the text makes regionMatches return false rather than
                    // throw.
                    return text.regionMatches(true, 0, pattern, 0, pattern.length());
                case ENDS_WITH:
                    // The offset goes negative when the pattern is longer, which regionMatches
                    // answers with false. Example: text length 2 and pattern length 3 give offset
                    // -1.
                    return text.regionMatches(true, text.length() - pattern.length(),
                            pattern, 0, pattern.length());
                case EQUALS:
                    return text.equalsIgnoreCase(pattern);
                default:
                    // Lower-casing uses the default locale, unlike the case-insensitive
                    // regionMatches branches above.
                    return text.toLowerCase().contains(pattern.toLowerCase());
            }
        }
    }
}
