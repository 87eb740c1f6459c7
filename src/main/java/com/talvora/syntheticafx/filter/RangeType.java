package com.talvora.syntheticafx.filter;

/**
 * The rules matching a cell value between the boundaries of the match range,
 * named by the boundaries they include.
 */
public enum RangeType {
    ALL_INCLUSIVE(true, true),
    FROM_INCLUSIVE(true, false),
    TO_INCLUSIVE(false, true),
    NONE_INCLUSIVE(false, false);

    private final boolean fromInclusive;
    private final boolean toInclusive;

    RangeType(boolean fromInclusive, boolean toInclusive) {
        this.fromInclusive = fromInclusive;
        this.toInclusive = toInclusive;
    }

    /**
     * @param fromComparison the cell value compared to the lower boundary
     * @param toComparison the cell value compared to the upper boundary
     */
    public boolean matches(int fromComparison, int toComparison) {
        // Example: range 10 to 20 and value 10 give fromComparison 0 and a negative toComparison,
        // so only ALL_INCLUSIVE and FROM_INCLUSIVE match.
        return (fromInclusive ? fromComparison >= 0 : fromComparison > 0)
                && (toInclusive ? toComparison <= 0 : toComparison < 0);
    }
}
