package com.talvora.syntheticafx;

/**
 * Wraps a Boolean, null included, for lists and choices that can't hold null:
 * NULL wraps null, the "all" choice of a boolean filter.
 */
public enum BoolWrapper {
    TRUE(Boolean.TRUE),
    FALSE(Boolean.FALSE),
    NULL(null);

    private final Boolean value;

    BoolWrapper(Boolean value) {
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    /**
     * The result is never null: a null argument gives NULL, and getValue returns the original
     * Boolean again.
     */
    public static BoolWrapper getWrapperFor(Boolean value) {
        return value == null ? NULL : value ? TRUE : FALSE;
    }
}
