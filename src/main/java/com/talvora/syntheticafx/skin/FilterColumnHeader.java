/*
 * Shows one cell of a table's filter row, where the label carries the filter node of the column's
 * ColumnFilter instead of the column title. When isFilterRow reports true, the constructor drops
 * the press, drag and release handlers and fills the label. It then registers weak listeners on
 * the column's activeFilterable and columnFilter properties, and each change reruns
 * updateFilterUI. updateFilterUI empties the label and puts the node back only while
 * getColumnFilter returns non-null. Layout keeps the label as the only child, stretched across the
 * header, and xDispose detaches the listeners and empties the label.
 */
package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.ColumnFilter;
import com.talvora.syntheticafx.XTableColumn;
import com.talvora.syntheticafx.skin.impl.XTableColumnHeader;

import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.control.TableColumnBase;

/**
 * 
 * A single column header in the filter row of a table. Its label shows the
 * filter node of the column instead of the column title.
 *
 */
public class FilterColumnHeader extends XTableColumnHeader {

    /**
     * The strong listener is kept in a field so the weak wrapper on the column stays live as long
     * as this header; the old value it passes on is ignored by the handler.
     */
    private ChangeListener<Boolean> activeFilterableListener = 
            (src, old, nv) -> activeFilterableChanged(old);
    /**
     * Registered on the column instead of the strong listener, so the column property does not
     * keep this header reachable.
     */
    private WeakChangeListener weakActiveFilterableListener = 
            new WeakChangeListener(activeFilterableListener);
    
    private ChangeListener<ColumnFilter> columnFilterListener = 
            (src, old, nv) -> columnFilterChanged(old);
    private WeakChangeListener weakColumnFilterListener = 
            new WeakChangeListener(columnFilterListener);
    
    public FilterColumnHeader(XTableViewSkin skin, TableColumnBase tc) {
        super(skin, tc, true);
        
        installStyleClass("filter-column-header");
        
        if (isFilterRow()) {
            // disable mouse events when on filter row
            setOnMousePressed(null);
            setOnMouseDragged(null);
            setOnMouseReleased(null);
            // The label is filled here because the listeners installed below react only to later
            // changes.
            updateFilterUI();
        }
        // Runs even off the filter row; for a column that is not an XTableColumn nothing is
        // registered.
        installColumnListeners();
    }
    
    protected void activeFilterableChanged(boolean ov) {
        updateFilterUI();
    }
    
    protected void columnFilterChanged(ColumnFilter ov) {
        updateFilterUI();
    }
 
    /**
     * Both overrides are empty, so a change of the column's graphic or text cannot replace the
     * filter node shown in the label.
     */
    @Override
    protected void columnGraphicChanged() {
        // don't update the title label
    }
    
    @Override
    protected void columnTextChanged() {
        // don't update the title label
    }
    
    /**
     * True only on the filter row for an XTableColumn that is active filterable and has a non-null
     * filter.
     */
    protected boolean isFilterable() {
        if (isFilterRow() && getColumnFilter() != null) {
            return true;
        }
        return false;
    }

    protected void updateFilterUI() {
        // Clearing first means a column that stops being filterable, or loses its filter, is left
        // with an empty label rather than a stale node.
        clearLabel();
        
        if (!isFilterable()) return;
        
        // The cast holds because isFilterable passed only through getColumnFilter, which returns
        // null for columns that are not XTableColumn.
        getLabel().setGraphic(((XTableColumn)getTableColumn()).getColumnFilter().getFilterNode());
    }

    protected void clearLabel() {
        getLabel().setGraphic(null);
        getLabel().setText(null);
    }
    
    @Override
    protected void layoutChildren() {
        // remove all but the label control      
        getChildren().removeIf((child)->child != getLabel());
        
        // When the size is marked dirty, the header takes the column's width and keeps its height;
        // the flag is cleared so this happens once per marking.
        if (isSizeDirty()) {
            resize(getTableColumn().getWidth(), getHeight());
            clearSizeDirty();
        }
        
        if (getLabel() != null) {
            // Label width is the snapped width minus both insets; for example, width 100 with
            // insets 4 and 4 gives a 92 wide label placed at x 4, full height.
            double labelWidth = snapSize(getWidth()) - (snappedLeftInset() + snappedRightInset());
            getLabel().resizeRelocate(snappedLeftInset(), 0, labelWidth, getHeight());
        }
    }

    /**
     * Null for a column that is not an XTableColumn, and also when the column is not active
     * filterable, even if a filter is set.
     */
    protected ColumnFilter getColumnFilter() {
        if (!(getTableColumn() instanceof XTableColumn)) return null;
        XTableColumn column = (XTableColumn)getTableColumn();
        return column.isActiveFilterable() ? column.getColumnFilter() : null;
    }

    /**
     * Called once from the constructor; xDispose removes the same two listeners.
     */
    protected void installColumnListeners() {
        if (getTableColumn() instanceof XTableColumn) {
            XTableColumn column = (XTableColumn)getTableColumn();
            column.activeFilterableProperty().addListener(weakActiveFilterableListener);
            column.columnFilterProperty().addListener(weakColumnFilterListener);
        }
    }
    
    @Override
    protected void xDispose() {
        // The listeners are removed and the label cleared only for an XTableColumn, since only
        // then were listeners added.
        super.xDispose();
        if (getTableColumn() instanceof XTableColumn) {
            XTableColumn column = (XTableColumn)getTableColumn();
            column.activeFilterableProperty().removeListener(weakActiveFilterableListener);
            column.columnFilterProperty().removeListener(weakColumnFilterListener);
            clearLabel();
        }
    }
    
    @Override
    protected XTableHeader getTableHeader() {
        return (XTableHeader)super.getTableHeader();
    }

    private static final Logger LOG = Logger.getLogger(FilterColumnHeader.class.getName());

}
