package com.talvora.syntheticafx.filter;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The model of a column filter: a match value, a match rule out of the model's
 * match rules, and the predicate over items that follows from them.
 * <p>
 * Here the rules are empty and an item matches if its cell value equals the
 * match value. While the match value is null, nothing is filtered.
 *
 * @param <S> the type of the items
 * @param <T> the type of the cell values to match
 */
public class FilterModel<S, T> {

    /**
     * The predicate while nothing filters. Checked by identity.
     */
    public static final Predicate ALWAYS_TRUE = item -> true;

    private final ObjectProperty<T> matchValue = new SimpleObjectProperty<>(this, "matchValue");
    private final ObjectProperty<Object> matchRule = new SimpleObjectProperty<>(this, "matchRule");
    private final ObservableList<Object> matchRules = FXCollections.observableArrayList();
    /**
     * Starts as ALWAYS_TRUE so a fresh model filters nothing before an extractor is set.
     */
    private final ReadOnlyObjectWrapper<Predicate<S>> predicate =
            new ReadOnlyObjectWrapper<>(this, "predicate", ALWAYS_TRUE);

    /** Reads the cell value of an item, set by the column. */
    private Function<S, T> valueExtractor;

    public FilterModel() {
        // Invalidation of the match value or the match rule rebuilds the predicate at once.
        InvalidationListener updater = o -> updatePredicate();
        matchValue.addListener(updater);
        matchRule.addListener(updater);
    }

    public ObjectProperty<T> matchValueProperty() {
        return matchValue;
    }
    public T getMatchValue() {
        return matchValueProperty().get();
    }
    public void setMatchValue(T value) {
        matchValueProperty().set(value);
    }

    public ObjectProperty<Object> matchRuleProperty() {
        return matchRule;
    }
    public Object getMatchRule() {
        return matchRuleProperty().get();
    }
    public void setMatchRule(Object rule) {
        matchRuleProperty().set(rule);
    }

    /**
     * @return the rules this model offers, empty here
     */
    public ObservableList<Object> getMatchRules() {
        return matchRules;
    }

    /**
     * Returns true if the match value is not meant to be edited. False here.
     */
    public boolean isFixedMatchValue() {
        return false;
    }

    /**
     * Sets how the cell value of an item is read.
     */
    public void setValueExtractor(Function<S, T> extractor) {
        valueExtractor = extractor;
        // Rebuilt at once, so a model set up before the extractor starts filtering when it
        // arrives.
        updatePredicate();
    }
    protected T getCellValue(S item) {
        // Reached only from predicates built while an extractor was set.
        return valueExtractor.apply(item);
    }

    /**
     * Clears the match value, so that nothing is filtered.
     */
    public void clear() {
        // The match rule is kept, so the next match value filters under the same rule.
        setMatchValue(null);
    }

    public ReadOnlyObjectProperty<Predicate<S>> predicateProperty() {
        return predicate.getReadOnlyProperty();
    }
    public Predicate<S> getPredicate() {
        return predicateProperty().get();
    }

    /**
     * Sets a new predicate; a new instance on each change lets a FilteredList
     * bound to it filter again.
     */
    protected void updatePredicate() {
        // ALWAYS_TRUE is one shared instance, so setting it while already set notifies no
        // listener.
        predicate.set(valueExtractor == null ? ALWAYS_TRUE : createPredicate());
    }

    /**
     * Creates the predicate for the current state; called only once the value
     * extractor is set.
     */
    protected Predicate<S> createPredicate() {
        T value = getMatchValue();
        if (value == null) return ALWAYS_TRUE;
        // The match value is captured now; with a non-null match value, a null cell never matches.
        return item -> Objects.equals(getCellValue(item), value);
    }
}
