/*
 * A ColumnFilter with a plain FilterField and no rule menu: createFilterNode builds the field with
 * its option button hidden and its menu disabled, and installFilterNode binds the field's value
 * both ways to the model's matchValue.
 */
package com.talvora.syntheticafx;

import com.talvora.syntheticafx.filter.FilterModel;

import javafx.scene.Node;

/**
 * A simple filter for cases where there is no matchEditor required. 
 * 
 * Just enables the FilterField without the optionButton/menu.
 * 
 */
public class SimpleColumnFilter<S, T> extends ColumnFilter<S, T> {

    public SimpleColumnFilter(FilterModel<S, T> matchModel) {
        super(matchModel);
    }

    public SimpleColumnFilter(FilterModel<S, T> filterModel,
            TextFormatterFactory<T> formatterFactory) {
        super(filterModel, formatterFactory);
    }

    @Override
    protected Node createFilterNode() {
        FilterField<T> filterField = new FilterField<>();
        // A formatter is set only when a factory was given; otherwise the field keeps its default.
        if (getTextFormatterFactory() != null) {
            filterField.setTextFormatter(getTextFormatterFactory().createTextFormatter());
        }
        filterField.setMenuEnabled(false);
        filterField.setOptionButtonVisible(false);
        styleNode(filterField);

        return filterField;
    }

    @Override
    protected void installFilterNode(Node node) {
        // The cast relies on the node being the FilterField returned by createFilterNode.
        FilterField<T> field = (FilterField<T>) node;
        field.valueProperty().bindBidirectional(getFilterModel().matchValueProperty());
        field.incrementalProperty().bind(incrementalProperty());
    }

    /**
     * The binding made in installFilterNode already carries matchValue changes, so no extra
     * listener is needed.
     */
    @Override
    protected void installMatchValueListener() {
        // handled in filterField
    }

}
