package com.talvora.syntheticafx.filter;

import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Filter model for Comparable cell values. Its rules are the
 * {@link ComparisonType}s, which compare with the match value, and the
 * {@link RangeType}s, which match between the boundaries of the match range.
 * EQUAL to start with.
 *
 * @param <S> the type of the items
 * @param <T> the type of the cell values, Comparable to themselves
 */
public class ComparableFilterModel<S, T> extends FilterModel<S, T> {

    private final ObjectProperty<Boundaries<T>> matchRange = new SimpleObjectProperty<>(this, "matchRange");

    public ComparableFilterModel() {
        // Comparison rules come first, then range rules, each in enum order.
        getMatchRules().setAll((Object[]) ComparisonType.values());
        getMatchRules().addAll((Object[]) RangeType.values());
        // Range changes rebuild the predicate, just as value and rule changes do through the base
        // constructor.
        matchRange.addListener(o -> updatePredicate());
        // Until a value extractor is set, this rule change still leaves ALWAYS_TRUE.
        setMatchRule(ComparisonType.EQUAL);
    }

    public ObjectProperty<Boundaries<T>> matchRangeProperty() {
        return matchRange;
    }
    public Boundaries<T> getMatchRange() {
        return matchRangeProperty().get();
    }
    public void setMatchRange(Boundaries<T> range) {
        matchRangeProperty().set(range);
    }

    /**
     * @return true if the match rule is a range rule
     */
    public boolean isRangeRule() {
        return getMatchRule() instanceof RangeType;
    }

    /**
     * Clears the match range as well.
     */
    @Override
    public void clear() {
        super.clear();
        setMatchRange(null);
    }

    /**
     * Range rules filter while a boundary is set, comparison rules while the
     * match value is set; a null cell never matches.
     */
    @Override
    protected Predicate<S> createPredicate() {
        Object rule = getMatchRule();
        if (rule instanceof RangeType) {
            Boundaries<T> range = getMatchRange();
            if (range == null || (range.getFrom() == null && range.getTo() == null)) return ALWAYS_TRUE;
            return item -> {
                T value = getCellValue(item);
                // An open boundary stands in as 1 or -1, which every range rule accepts. Example:
                // from 5, to open, value 7 gives matches(positive, -1), true for all four rules.
                return value != null && ((RangeType) rule).matches(
                        range.getFrom() == null ? 1 : compare(value, range.getFrom()),
                        range.getTo() == null ? -1 : compare(value, range.getTo()));
            };
        }
        T match = getMatchValue();
        // Under a comparison rule the match range is ignored.
        if (match == null || rule == null) return ALWAYS_TRUE;
        return item -> {
            T value = getCellValue(item);
            return value != null && ((ComparisonType) rule).matches(compare(value, match));
        };
    }

    @SuppressWarnings("unchecked")
    protected int compare(T value, T other) {
        // A cell value that is not Comparable fails this cast with ClassCastException when the
        // predicate runs. EQUAL uses compareTo, so BigDecimal 1.0 and 1.00 count as equal here.
        return ((Comparable<T>) value).compareTo(other);
    }
}
