package com.talvora.syntheticafx.filter;

import com.talvora.syntheticafx.filter.PatternModel.MatchRule;

import java.util.function.Predicate;

/**
 * Filter model matching the text of a cell against the match value by the
 * selected {@link PatternModel.MatchRule}, CONTAINS to start with.
 *
 * @param <S> the type of the items
 */
public class PatternFilterModel<S> extends FilterModel<S, String> {

    public PatternFilterModel() {
        // Replaces the base's empty rule list with every MatchRule, in enum order.
        getMatchRules().setAll((Object[]) MatchRule.values());
        setMatchRule(MatchRule.CONTAINS);
    }

    /**
     * Without a rule or a pattern nothing is filtered; a null cell never matches.
     */
    @Override
    protected Predicate<S> createPredicate() {
        String pattern = getMatchValue();
        // The match rule must be a MatchRule or null, or this cast throws ClassCastException.
        MatchRule rule = (MatchRule) getMatchRule();
        if (pattern == null || rule == null) return ALWAYS_TRUE;
        return item -> {
            String text = getCellValue(item);
            return text != null && rule.matches(text, pattern);
        };
    }
}
