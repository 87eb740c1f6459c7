package com.talvora.syntheticafx;

import com.talvora.syntheticafx.skin.XTableViewSkin;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Skin;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * A table view with a filter row under its column headers, showing the filter
 * of each {@link XTableColumn}. Its {@link FilterController} combines the
 * column filters into the predicate of the items.
 */
public class XTableView<S> extends TableView<S> {

    static {
        // the texts of the filter row's menu items and of the filter options
        ResourceManager.addBundle("com/talvora/syntheticafx/text/table"); //NOI18N
    }

    private final BooleanProperty filterRowVisible = new SimpleBooleanProperty(this, "filterRowVisible", true);
    private final BooleanProperty autoCreateTransformedItems =
            new SimpleBooleanProperty(this, "autoCreateTransformedItems", true);
    private final BooleanProperty incrementalFilter = new SimpleBooleanProperty(this, "incrementalFilter", true);

    // a change of a leaf column's visibility is reported too, as the filter
    // controller leaves out the filters of hidden columns
    private final ObservableList<TableColumn<S, ?>> leafColumns =
            FXCollections.observableArrayList(column -> new Observable[] {column.visibleProperty()});
    /**
     * This is a read-only view. Callers see every change, but only updateLeafColumns writes to the
     * list.
     */
    private final ObservableList<TableColumn<S, ?>> unmodifiableLeafColumns =
            FXCollections.unmodifiableObservableList(leafColumns);
    /**
     * One shared instance lets removeListener in collectLeafColumns find the listener that was
     * added earlier.
     */
    private final InvalidationListener columnsListener = o -> updateLeafColumns();

    private final FilterController filterController;

    public XTableView() {
        this(FXCollections.observableArrayList());
    }

    /**
     * Unless autoCreateTransformedItems is turned off first, the items are
     * wrapped in a FilteredList that follows the filter controller.
     */
    public XTableView(ObservableList<S> items) {
        super(items);
        // Changes to the top-level columns rebuild the leaf list. Nested column lists get the same
        // listener during the walk.
        getColumns().addListener(columnsListener);
        // the controller reads the leaf columns, so they are filled first
        updateLeafColumns();
        filterController = new FilterController(this);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new XTableViewSkin<>(this);
    }

    public FilterController getFilterController() {
        return filterController;
    }

    /**
     * The filter row is shown while this is true and the items are filterable.
     */
    public BooleanProperty filterRowVisibleProperty() {
        return filterRowVisible;
    }
    public boolean isFilterRowVisible() {
        return filterRowVisibleProperty().get();
    }
    public void setFilterRowVisible(boolean visible) {
        filterRowVisibleProperty().set(visible);
    }

    /**
     * True to wrap items that have no FilteredList in their chain into one.
     */
    public BooleanProperty autoCreateTransformedItemsProperty() {
        return autoCreateTransformedItems;
    }
    public boolean isAutoCreateTransformedItems() {
        return autoCreateTransformedItemsProperty().get();
    }
    public void setAutoCreateTransformedItems(boolean create) {
        autoCreateTransformedItemsProperty().set(create);
    }

    /**
     * True to filter on every change of a filter's value, false on commit.
     */
    public BooleanProperty incrementalFilterProperty() {
        return incrementalFilter;
    }
    public boolean isIncrementalFilter() {
        return incrementalFilterProperty().get();
    }
    public void setIncrementalFilter(boolean incremental) {
        incrementalFilterProperty().set(incremental);
    }

    /**
     * Returns the leaf columns, hidden ones included, in the order of the
     * column tree.
     */
    public ObservableList<TableColumn<S, ?>> getLeafColumns() {
        return unmodifiableLeafColumns;
    }

    private void updateLeafColumns() {
        List<TableColumn<S, ?>> leaves = new ArrayList<>();
        collectLeafColumns(getColumns(), leaves);
        // When a change leaves the same columns in the same order, skipping the update keeps
        // leafColumns listeners from firing.
        if (!leaves.equals(leafColumns)) {
            // setAll sends one replacement change rather than a clear followed by adds.
            leafColumns.setAll(leaves);
        }
    }

    /**
     * Walks depth first, left to right, so leaves come out in the order of the column tree.
     */
    private void collectLeafColumns(List<TableColumn<S, ?>> columns, List<TableColumn<S, ?>> leaves) {
        for (TableColumn<S, ?> column : columns) {
            // nested columns may change their children too
            column.getColumns().removeListener(columnsListener);
            column.getColumns().addListener(columnsListener);
            // A column with no children counts as a leaf, including a group column whose children
            // have all been removed.
            if (column.getColumns().isEmpty()) {
                leaves.add(column);
            } else {
                collectLeafColumns(column.getColumns(), leaves);
            }
        }
    }
}
