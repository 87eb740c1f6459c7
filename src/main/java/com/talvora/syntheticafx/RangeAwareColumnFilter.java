package com.talvora.syntheticafx;

import com.talvora.syntheticafx.filter.Boundaries;
import com.talvora.syntheticafx.filter.ComparableFilterModel;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * Base class for ColumnFilter UIs supporting binary range related rules like
 * between/outside and the like.
 * <p>
 * This node has a filterField and a toField laid out in a common container.
 * The toField is only managed while it is visible.
 *
 */
public abstract class RangeAwareColumnFilter<S, T, C extends Region> extends RuleBasedColumnFilter<S, T> {

    private C filterField;
    private C toField;

    public RangeAwareColumnFilter(ComparableFilterModel<S, T> model) {
        this(model, null);
    }

    public RangeAwareColumnFilter(ComparableFilterModel<S, T> model, TextFormatterFactory<T> formatterFactory) {
        super(model, formatterFactory);
        // Subscribes in the constructor so range changes from the model update the fields even
        // before the node is created.
        installMatchRangeListener();
    }

    @Override
    protected Node createFilterNode() {
        filterField = createInputField(true);
        toField = createInputField(false);
        return layoutFilterContainer(filterField, toField);
    }

    protected Node layoutFilterContainer(C filterField, C toField) {
        HBox box = new HBox(filterField, toField);
        box.getStyleClass().add("filter-box");
        // Hiding toField also removes its space, so filterField takes the whole width for
        // single-value rules.
        toField.managedProperty().bind(toField.visibleProperty());
        HBox.setHgrow(filterField, Priority.ALWAYS);
        HBox.setHgrow(toField, Priority.ALWAYS);
        // Zero minimum and unbounded maximum widths let both fields share the box width evenly
        // under ALWAYS grow.
        toField.setMinWidth(0);
        filterField.setMinWidth(0);
        toField.setMaxWidth(Double.MAX_VALUE);
        filterField.setMaxWidth(Double.MAX_VALUE);
        box.setAlignment(Pos.CENTER);
        styleChildren(box);
        return box;
    }

    /**
     * filter is true for the main field and false for the upper-bound field.
     */
    protected abstract C createInputField(boolean filter);

    protected void installMatchRangeListener() {
        getFilterModel().matchRangeProperty().addListener((ChangeListener<Boundaries<T>>) (src, ov, nv) -> {
            matchRangeChanged(ov);
        });
    }

    protected void matchRangeChanged(Boundaries<T> ov) {
        updateFieldValues();
    }

    @Override
    protected void matchValueChanged(T ov) {
        updateFieldValues();
    }

    protected abstract void updateFieldValues();

    protected void updateMatchValues() {
        if (isRangeRule()) {
            // Range rules store both field values as lower and upper bound; other rules store only
            // the filterField value.
            Boundaries<T> range = new Boundaries<>(getFilterFieldValue(), getToFieldValue());
            getFilterModel().setMatchRange(range);
        } else {
            getFilterModel().setMatchValue(getFilterFieldValue());
        }
    }

    protected abstract T getFilterFieldValue();
    protected abstract T getToFieldValue();

    /**
     * Fields are created together with the node, so asking for one builds the whole container.
     */
    protected C getFilterField() {
        if (filterField == null) {
            getFilterNode(); // creates the filter node on demand
        }
        return filterField;
    }

    protected C getToField() {
        if (toField == null) {
            getFilterNode(); // creates the filter node on demand
        }
        return toField;
    }


    /**
     * Returns a boolean to indicate whether the filterField is in fixed
     * state: the model has a fixed matchValue or no rule is selected.
     *
     * @return true if in fixed matchValue state, false otherwise
     */
    protected boolean isFixedMatchValue() {
        // A fixed model value or no selected rule both count as fixed.
        return getFilterModel().isFixedMatchValue() || getSelectedAction() == null ? true : false;
    }

    /**
     * Returns boolean to indicate whether to show a range field. True if
     * in range state, false otherwise.
     *
     * @return true if range selected, false otherwise
     */
    protected boolean isRangeRule() {
        return getFilterModel().isRangeRule();
    }

    @Override
    public ComparableFilterModel<S, T> getFilterModel() {
        // The cast holds because both constructors only accept a ComparableFilterModel.
        return (ComparableFilterModel<S, T>) super.getFilterModel();
    }

}
