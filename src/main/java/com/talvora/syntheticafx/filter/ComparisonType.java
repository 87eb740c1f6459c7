package com.talvora.syntheticafx.filter;

/**
 * The rules comparing a cell value with the match value.
 */
public enum ComparisonType {
    BEFORE,
    BEFORE_EQUAL,
    AFTER,
    AFTER_EQUAL,
    EQUAL,
    NOT_EQUAL;

    /**
     * @param comparison the cell value compared to the match value
     */
    public boolean matches(int comparison) {
        // Only the sign counts, so a compareTo result of -7 matches BEFORE and BEFORE_EQUAL alike.
        switch (this) {
            case BEFORE: return comparison < 0;
            case BEFORE_EQUAL: return comparison <= 0;
            case AFTER: return comparison > 0;
            case AFTER_EQUAL: return comparison >= 0;
            case EQUAL: return comparison == 0;
            // NOT_EQUAL is the only constant left for the default.
            default: return comparison != 0;
        }
    }
}
