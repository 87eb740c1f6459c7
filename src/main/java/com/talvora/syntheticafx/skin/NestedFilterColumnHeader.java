/*
 * Builds the filter row as a flat set of FilterColumnHeader children, one per leaf column of the
 * table, ignoring column nesting. The constructor switches off the inherited column update. In its
 * place, a weak listener on the table's leaf column list rebuilds every header on each change. Old
 * headers are disposed first so they stop listening on their columns. createTableColumnHeader
 * accepts only leaf columns, and getColumnHeaderFor finds a header by column identity.
 */
package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.XTableView;
import com.talvora.syntheticafx.skin.impl.XNestedTableColumnHeader;

import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.skin.TableColumnHeader;

/**
 * 
 * The row of filter column headers, one for each leaf column of the table.
 * 
 */
public class NestedFilterColumnHeader extends XNestedTableColumnHeader {

    /**
     * Any change to the leaf columns, whether an add, a removal or a permutation, leads to a full
     * rebuild rather than an incremental update.
     */
    private ListChangeListener leafColumnsListener = 
            (c)->setHeadersNeedUpdate();
    
    /**
     * The strong listener lives in the field above so this wrapper keeps working while the header
     * exists.
     */
    private final WeakListChangeListener weakLeafColumnsListener =
            new WeakListChangeListener(leafColumnsListener);
    
    
    public NestedFilterColumnHeader(XTableViewSkin skin) {
        super(skin, null, true);
        
        installStyleClass("nested-filter-column-header");
        
        // we use a different manner of setting cell headers
        disableSuperUpdateColumns();
        
        // After registering, the first set of headers is built at once for the columns already
        // present.
        getLeafColumns().addListener(weakLeafColumnsListener);
        setHeadersNeedUpdate();
    }
    
    public ObservableList<TableColumn> getLeafColumns() {
        return getTableView().getLeafColumns();
    }

    /**
     * Indicates that we need to create a new set of column headers
     */
    protected void setHeadersNeedUpdate() {
        // Despite the name, this rebuilds the headers immediately instead of marking them for a
        // later pass.
        updateColumnHeaders();
    }
    
    protected void updateColumnHeaders() {
        // The old headers are disposed before replacement, so they detach their column listeners
        // and drop their filter node from the label.
        disposeColumnHeaders();
        
        // one filter header per leaf column
        List<FilterColumnHeader> headers = getLeafColumns().stream()
                .map(this::createAndConfigureColumnHeader)
                .collect(Collectors.toList());
        
        setColumnHeaders(headers);
        updateChildren();    
        // applyCss styles the new headers at once, so measurements taken before the next pulse
        // already use their CSS.
        getColumnHeaders().forEach((header)->header.applyCss());
    }
    
    protected void disposeColumnHeaders() {
        // Each header is cast to FilterColumnHeader; a header of another type raises
        // ClassCastException.
        getColumnHeaders().forEach((header)->((FilterColumnHeader)header).xDispose());
    }
    
    /**
     * Matches by reference and takes the first hit; it returns null when no header belongs to the
     * column, for instance for a column that is not a leaf.
     */
    public FilterColumnHeader getColumnHeaderFor(TableColumnBase tc) {
        return getColumnHeaders().stream()
                .filter((h)->h.getTableColumn() == tc)
                .findFirst()
                .map((ch)->(FilterColumnHeader)ch)
                .orElse(null);
    }
    
    protected XTableView getTableView() {
        return getTableViewSkin().getControl();
    }

    @Override
    protected TableColumnHeader createTableColumnHeader(TableColumnBase col) {
        // The super constructor also makes the header of this row's own column, which is null.
        if (col == null) return super.createTableColumnHeader(col);
        // A column with child columns is rejected with IllegalStateException, because this row
        // holds headers for leaf columns only.
        if (!col.getColumns().isEmpty()){ 
            throw new IllegalStateException("expected leafColumn but was: "+col);
        }
        return new FilterColumnHeader(getTableViewSkin(), col); 
    }
    
    @Override
    protected XTableViewSkin getTableViewSkin() {
        return (XTableViewSkin)super.getTableViewSkin();
    }

     @Override
    protected double computePrefHeight(double width) {
        // The inherited preferred height is returned unchanged.
        double pref = super.computePrefHeight(width);
        isFilterRow();
        return pref;
    }
    
    @Override
    protected FilterColumnHeader createAndConfigureColumnHeader(TableColumnBase column) {
        // Narrows the return type so the stream in updateColumnHeaders can collect
        // FilterColumnHeader instances.
        return (FilterColumnHeader)super.createAndConfigureColumnHeader(column); 
    }


    private static final Logger LOG = Logger.getLogger(NestedFilterColumnHeader.class.getName());

}
