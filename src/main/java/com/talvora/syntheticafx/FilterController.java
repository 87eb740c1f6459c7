package com.talvora.syntheticafx;

import com.talvora.syntheticafx.filter.FilterModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.TransformationList;
import javafx.scene.control.TableColumn;

/**
 * Controller for managing columnFilters.
 */
public class FilterController {

    /**
     * Updates the set of columnFilters. Listens to
     * tableColumns, their filterables and their
     * columnFilters.
     */
    private ListChangeListener leafColumnsListener =
            c -> leafColumnsChanged(c);
    /**
     * The weak wrapper is what the leaf column list holds, so this strong field keeps the listener
     * alive exactly as long as the controller is reachable.
     */
    private WeakListChangeListener weakLeafColumnsListener =
            new WeakListChangeListener(leafColumnsListener);

    /** The controlled table. */
    private XTableView table;

    /** List of active columnFilters.*/
    private ObservableList<ColumnFilter> columnFilters;

    /**
     * Updates the tablePredicate.
     */
    private ListChangeListener columnFiltersListener = c -> columnFiltersChanged(c);
    /**
     * Held strongly here because columnFilters only sees the weak wrapper; dropping the field
     * would let the listener be collected.
     */
    private WeakListChangeListener weakColumnFiltersListener =
            new WeakListChangeListener(columnFiltersListener);

    /** Handles items related changes.
     */
    private InvalidationListener itemsListener;
    /**
     * Registered on the table's itemsProperty so the table does not keep this controller alive;
     * itemsListener keeps the wrapped listener reachable.
     */
    private WeakInvalidationListener weakItemsListener;

    /**
     * Updates the tablePredicate.
     */
    private ChangeListener<Predicate> columnFilterPredicateListener =
            (src, ov, nv) -> columnFilterPredicateChanged();

    /** The table predicate. */
    private ReadOnlyObjectWrapper<Predicate> predicate;
    /** true if all columns are cleared. */
    private ReadOnlyBooleanWrapper cleared;
    private ReadOnlyBooleanWrapper itemsFilterable;
    private BooleanProperty includeHidden;
    private BooleanProperty andFilters;

    /** Handles property changes of a single columnFilter.
     */
    private ChangeListener<ColumnFilter> columnFilterListener =
            (src, ov, nv) -> columnFilterChanged(src, ov, nv);

    /**
     * Handles changes of a columns filterableProperty.
     */
    private ChangeListener<Boolean> filterableListener =
            (src, ov, nv) -> filterableChanged(src, nv);

    private static final Logger LOG = Logger.getLogger(FilterController.class.getName());


    /**
     * Order matters: every property must exist before init() registers listeners, and itemsChanged
     * and leafColumnsChanged run once by hand so the current items and columns are handled without
     * waiting for a change event.
     */
    public FilterController(XTableView table) {
        columnFilters = FXCollections.observableArrayList();
        predicate = new ReadOnlyObjectWrapper(this, "predicate",
                FilterModel.ALWAYS_TRUE);
        cleared = new ReadOnlyBooleanWrapper(this, "cleared", true);
        itemsFilterable = new ReadOnlyBooleanWrapper(this, "itemsFilterable",
                false);
        // Changing includeHidden rebuilds the whole columnFilters list, because visibility decides
        // membership.
        includeHidden = new SimpleBooleanProperty(this, "includeHidden", true) {
            @Override
            protected void invalidated() {
                includeHiddenInvalidated();
            }

        };
        // True combines column predicates with and, false with or; a change only rebuilds the
        // predicate.
        andFilters = new SimpleBooleanProperty(this, "andFilters", true) {

            @Override
            protected void invalidated() {
                andFiltersInvalidated();
            }
        };
        this.table = table;
        init();
        itemsChanged(null, table.getItems());
        leafColumnsChanged(null);
    }

    private void init() {
        getLeafColumns().addListener(weakLeafColumnsListener);
        columnFilters.addListener(weakColumnFiltersListener);
        // XTableView specific
        table.autoCreateTransformedItemsProperty().addListener((src, ov, nv) ->
                autoCreateTransformedItemsChanged(ov));
        // listens to the table's itemsProperty
        itemsListener = new InvalidationListener() {
            // Keeps the previous items list weakly, so the unbind in itemsChanged can reach it
            // without holding it in memory.
            WeakReference<ObservableList> ref =
                    new WeakReference(table.getItems());
            @Override
            public void invalidated(Observable observable) {
                // Read the old list before replacing the reference; afterwards only the new items
                // are reachable.
                ObservableList old = ref.get();
                ref = new WeakReference<>(table.getItems());
                itemsChanged(old, ref.get());
            }

        };
        weakItemsListener = new WeakInvalidationListener(itemsListener);
        table.itemsProperty().addListener(weakItemsListener);


    }
// --------------------------- properties: proxy methods ---------------

    public BooleanProperty includeHiddenProperty() {
        return includeHidden;
    }
    public boolean isIncludeHidden() {
        return includeHiddenProperty().get();
    }
    public void setIncludeHidden(boolean include) {
        includeHiddenProperty().set(include);
    }

    public BooleanProperty andFiltersProperty() {
        return andFilters;
    }

    public boolean isAndFilters() {
        return andFiltersProperty().get();
    }
    public void setAndFilters(boolean enable) {
        andFiltersProperty().set(enable);
    }

    public ReadOnlyBooleanProperty itemsFilterableProperty() {
        return itemsFilterable.getReadOnlyProperty();
    }
    public boolean isItemsFilterable() {
        return itemsFilterableProperty().get();
    }
    protected void setItemsFilterable(boolean enabled) {
        itemsFilterable.set(enabled);
    }

    public ReadOnlyObjectProperty<Predicate> predicateProperty() {
        return predicate.getReadOnlyProperty();
    }
    public Predicate getPredicate() {
        return predicateProperty().get();
    }
    protected void setPredicate(Predicate predicate) {
        this.predicate.set(predicate);
    }

    /** Updates the cleared state, creates and returns the new predicate. */
    protected Predicate createPredicate() {
        updateCleared();
        // With no filters, or with every filter at ALWAYS_TRUE, the table predicate is
        // ALWAYS_TRUE. That same check also guarantees the list below is never empty, so get(0) is
        // safe.
        if ((columnFilters.isEmpty()) || isCleared())  {
            return FilterModel.ALWAYS_TRUE;
        }
        // Filters at ALWAYS_TRUE are skipped so they do not weaken an or-combination. For example,
        // with A, B and C, where B is ALWAYS_TRUE and andFilters is false, the result is A.or(C),
        // not a predicate that always passes.
        List<Predicate> predicates = columnFilters.stream()
                .filter(c -> c.getPredicate() != FilterModel.ALWAYS_TRUE)
                .map(c -> c.getPredicate()).collect(Collectors.toList());
        Predicate combined = predicates.get(0);
        for (int i = 1; i < predicates.size(); i++) {
            if (isAndFilters()) {
                combined = combined.and(predicates.get(i));
            } else {
                combined = combined.or(predicates.get(i));
            }
        }
        return combined;
    }

    protected void updateCleared() {
        for (ColumnFilter columnFilter : getFilters()) {
            // The state is cleared only when no filter has a predicate other than ALWAYS_TRUE,
            // checked by identity.
            if (columnFilter.getPredicate() != FilterModel.ALWAYS_TRUE) {
                setCleared(false);
                return;
            }
        }
        setCleared(true);
    }

    public void clear() {
        columnFilters.stream().forEach(filter -> filter.clear());
    }

    public ReadOnlyBooleanProperty clearedProperty() {
        return cleared.getReadOnlyProperty();
    }
    public boolean isCleared() {
        return clearedProperty().get();
    }
    protected void setCleared(boolean cleared) {
        this.cleared.set(cleared);
    }

// --------------------------- deal with items/predicate changes ---------------
    /**
     * Unbinds the predicate of the old items' filtered list, if any.
     * If autoCreateTransformedItems of the table is true and the new items
     * are not filterable, creates a filterable transformation list and sets
     * it as the table's items.
     * Binds the predicateProperty of the resulting filtered list, if any.
     *
     * @param old the previous items
     * @param nv the new items
     */
    protected void itemsChanged(ObservableList old, ObservableList nv) {
        // The old filtered list is bound to this predicate, so it must be unbound before a new
        // list is bound; otherwise a list the table no longer shows would keep following it.
        FilteredList filtered = getFilteredList(old);
        if (filtered != null) {
           filtered.predicateProperty().unbind();
           setItemsFilterable(false);
        }
        filtered = getFilteredList(nv);
        // Wrapping the items and calling setItems fires itemsListener again. That nested call
        // finds the FilteredList and binds it, and this call then binds the same list again.
        if (getTableView().isAutoCreateTransformedItems() && filtered == null) {
            TransformationList transform = createTransformationList();
            filtered = getFilteredList(transform);
            table.setItems(transform);

        }
        if (filtered != null) {
            filtered.predicateProperty().bind(predicateProperty());
            setItemsFilterable(true);
        }
    }

    protected TransformationList createTransformationList() {
        // A null items value is replaced by an empty list, so the FilteredList always has a
        // source.
        ObservableList items = table.getItems() != null ? table.getItems() :  FXCollections.observableArrayList();
        return new FilteredList(items);
    }

    /**
     * Called on change of autoCreateTransformedItems property.
     * On true does nothing if the current items are filterable,
     * otherwise sets a new transformation list as the table's items.
     * On false does nothing.
     *
     * @param ov the previous property value.
     */
    protected void autoCreateTransformedItemsChanged(boolean ov) {
        // Only the change from false to true acts; turning the flag off leaves the current items
        // in place.
        if (ov) return;

        FilteredList filtered = getFilteredList(table.getItems());
        if (filtered != null) {
            return;
        }
        TransformationList transform = createTransformationList();
        table.setItems(transform);
    }

    protected FilteredList getFilteredList(ObservableList items) {
        // Walks down the source chain and returns the first FilteredList found. It returns null
        // for null items or for a plain list with no FilteredList in its chain.
        while (items instanceof TransformationList) {
            if (items instanceof FilteredList) {
                return (FilteredList) items;
            }
            items = ((TransformationList) items).getSource();
        }
        return null;
    }

    /**
     * Calls setPredicate(createPredicate()).
     */
    protected void columnFilterPredicateChanged() {
        setPredicate(createPredicate());
    }

    /**
     * Listener for list changes of columnFilters.
     */
    protected void columnFiltersChanged(ListChangeListener.Change<ColumnFilter> c) {
        // Predicate listeners follow list membership, so a filter removed from the list no longer
        // triggers predicate rebuilds.
        while (c.next()) {
            c.getRemoved().stream().forEach(filter -> filter.predicateProperty()
                    .removeListener(columnFilterPredicateListener));
            c.getAddedSubList().stream().forEach(filter -> filter.predicateProperty()
                    .addListener(columnFilterPredicateListener));
        }
        setPredicate(createPredicate());
    }

    /**
     * Called initially and when the leaf columns change.
     *
     * @param c the change of the leaf columns, or null on the initial call
     */
    protected void leafColumnsChanged(ListChangeListener.Change c) {
        // The change is reset inside, so it can be walked again here even though it has already
        // been read. Listeners are then added to all current columns; a column that already
        // has them loses them first, so it holds each once.
        removeTableColumnListeners(c);
        addTableColumnListeners(getSyntheticaColumns());
        // setAll replaces the whole list, and columnFiltersChanged then moves the predicate
        // listeners to match.
        columnFilters.setAll(getFiltersOfColumns());
    }

    private List<ColumnFilter> getFiltersOfColumns() {
        return getSyntheticaColumns().stream()
                .filter(this::shouldIncludeColumnFilter)
                .map(p -> p.getColumnFilter()).collect(Collectors.toList());
    }

    private List<XTableColumn> getSyntheticaColumns() {
        return getLeafColumns().stream()
                .filter(p -> (p instanceof XTableColumn))
                .map(p -> (XTableColumn) p).collect(Collectors.toList());
    }

    /**
     * Adds listeners to the given list of columns. These are:
     * <ul>
     * <li> columnFilterListener
     * <li> filterableListener
     * <li> bind incremental of columnFilter
     * </ul>
     *
     */
    protected void addTableColumnListeners(List<XTableColumn> columns) {
        columns.stream().forEach(column -> {
            column.columnFilterProperty().removeListener(columnFilterListener);
            column.columnFilterProperty().addListener(columnFilterListener);
            column.filterableProperty().removeListener(filterableListener);
            column.filterableProperty().addListener(filterableListener);
            if (column.getColumnFilter() != null) {
                column.getColumnFilter().incrementalProperty()
                .bind(getTableView().incrementalFilterProperty());
            }
        });
    }

    /**
     * Removes the listeners from removed columns and unbinds the
     * incremental of their columnFilter (if any).
     *
     */
    protected void removeTableColumnListeners(ListChangeListener.Change c) {
        // A null change stands for the initial call, when there are no earlier listeners to
        // remove.
        if (c == null) return;
        c.reset();
        while (c.next()) {
            c.getRemoved().forEach((column) -> {
                if (column instanceof XTableColumn) {
                    ((XTableColumn) column).columnFilterProperty()
                        .removeListener(columnFilterListener);
                    ((XTableColumn) column).filterableProperty()
                        .removeListener(filterableListener);
                    ColumnFilter columnFilter = ((XTableColumn) column).getColumnFilter();
                    if (columnFilter != null) {
                        columnFilter.incrementalProperty().unbind();
                    }
                };
            });
        }
    }

    /**
     * Called on change of the controlled includeHidden property.
     *
     */
    protected void includeHiddenInvalidated() {
        columnFilters.setAll(getFiltersOfColumns());
    }

    /**
     * Called on change of the controlled andFilters property.
     *
     */
    protected void andFiltersInvalidated() {
        setPredicate(createPredicate());
    }

    /**
     * Adds or removes the column's filter to/from columnFilters on change
     * of the column's filterable property.
     *
     */
    protected void filterableChanged(ObservableValue<? extends Boolean> src, Boolean nv) {
        // The column is found through the property's bean, so this listener only works on
        // properties whose bean is the XTableColumn.
        ReadOnlyProperty filterable = (ReadOnlyProperty) src;
        XTableColumn column = (XTableColumn) filterable.getBean();
        if (nv) {
            ColumnFilter filter =  column.getColumnFilter();
            // If a filter is already present when filterable turns true, the add path has been
            // taken twice; it fails here rather than adding a duplicate.
            if (filter != null && columnFilters.contains(filter)) {
                throw new IllegalStateException("filter already contained" +
                        " on receiving a filterable change to true " + filter);
            }
            if (shouldIncludeColumnFilter(column)) {
                // When the column has no filter, the value added is null.
                columnFilters.add(filter);
            }
        } else {
            columnFilters.remove(column.getColumnFilter());
        }
    }

    /**
     * Unbinds the incremental of old columnFilter, if any and remove it
     * from columnFilters. Binds the incremental of the new columnFilter to
     * the table's incrementalFilter and adds it to columnFilters.
     *
     */
    protected void columnFilterChanged(ObservableValue<? extends ColumnFilter> src,
            ColumnFilter ov, ColumnFilter nv) {
        if (ov != null) {
            ov.incrementalProperty().unbind();
            // Removing a filter that is not in the list does nothing, so an old filter from a
            // hidden or non-filterable column needs no separate check.
            columnFilters.remove(ov);
        }
        if (nv != null) {
            nv.incrementalProperty().bind(getTableView().incrementalFilterProperty());
            Property filterProperty = (Property)src;
            XTableColumn column = (XTableColumn) filterProperty.getBean();
            if (shouldIncludeColumnFilter(column)) {
                columnFilters.add(nv);
            }
        }

    }

    /**
     * Returns a boolean indicating whether the columnFilter of the given column
     * should be included in the set of active columnFilters.
     * Returns true if the column isActiveFilterable and either hidden columns
     * are included or the column is visible.
     *
     * @param column to decide whether to include its filter
     * @return a boolean indicating if the column's filter should be included
     */
    protected boolean shouldIncludeColumnFilter(XTableColumn column) {
        // A filter is included only when the column is active-filterable and either hidden columns
        // count or the column is visible.
        if (column.isActiveFilterable()) {
            if (isIncludeHidden() || column.isVisible()) {
                return true;
            }
        }
        return false;
    }

    protected ObservableList<ColumnFilter> getFilters() {
        return columnFilters;
    }

    protected ObservableList<TableColumn> getLeafColumns() {
        return getTableView().getLeafColumns();
    }

    protected XTableView getTableView() {
        return table;
    }
}
