package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;

/**
 * A table column that can hold a {@link ColumnFilter}, shown in the filter row
 * of an {@link XTableView}.
 */
public class XTableColumn<S, T> extends TableColumn<S, T> {

    /**
     * Defaults to true, so setting a filter makes the column take part in filtering at once.
     */
    private final BooleanProperty filterable = new SimpleBooleanProperty(this, "filterable", true);
    private final ReadOnlyBooleanWrapper activeFilterable = new ReadOnlyBooleanWrapper(this, "activeFilterable");
    /**
     * Only a newly set non-null filter gets an extractor. Replacing or clearing the filter leaves
     * the old filter's extractor still reading through this column.
     */
    private final ObjectProperty<ColumnFilter<S, T>> columnFilter =
            new SimpleObjectProperty<ColumnFilter<S, T>>(this, "columnFilter") {
        @Override
        protected void invalidated() {
            // the filter reads the cell value of an item through this column
            if (get() != null) {
                get().getFilterModel().setValueExtractor(item -> getCellData(item));
            }
        }
    };

    public XTableColumn() {
        // This is bound for the column's lifetime. Callers only see it read-only, so the binding
        // cannot be replaced from outside.
        activeFilterable.bind(filterable.and(columnFilter.isNotNull()));
    }

    public XTableColumn(String text) {
        // this() runs first so the binding exists before the text is set.
        this();
        setText(text);
    }

    /**
     * False to keep the filter out of the table's filtering and its filter row.
     */
    public BooleanProperty filterableProperty() {
        return filterable;
    }
    public boolean isFilterable() {
        return filterableProperty().get();
    }
    public void setFilterable(boolean filterable) {
        filterableProperty().set(filterable);
    }

    /**
     * True while the column is filterable and holds a filter.
     */
    public ReadOnlyBooleanProperty activeFilterableProperty() {
        return activeFilterable.getReadOnlyProperty();
    }
    public boolean isActiveFilterable() {
        return activeFilterableProperty().get();
    }

    public ObjectProperty<ColumnFilter<S, T>> columnFilterProperty() {
        return columnFilter;
    }
    public ColumnFilter<S, T> getColumnFilter() {
        return columnFilterProperty().get();
    }
    public void setColumnFilter(ColumnFilter<S, T> filter) {
        columnFilterProperty().set(filter);
    }
}
