package com.talvora.syntheticafx.skin.impl;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.skin.NestedTableColumnHeader;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.control.skin.TableHeaderRow;

/**
 * Header of nested columns, or the root of a row, in an
 * {@link XTableHeaderRow}. Its column headers are XTableColumnHeaders and
 * XNestedTableColumnHeaders. Opens up the members that JavaFX keeps hidden,
 * so that a subclass can make its own headers.
 */
public class XNestedTableColumnHeader extends NestedTableColumnHeader {

    private final XTableViewSkin skin;
    private final boolean filterRow;

    /**
     * tc is null for the root header. Both fields are still unset while the super constructor
     * runs.
     */
    public XNestedTableColumnHeader(XTableViewSkin skin, TableColumnBase tc, boolean filterRow) {
        super(tc);
        this.skin = skin;
        this.filterRow = filterRow;
    }

    protected XTableViewSkin getTableViewSkin() {
        return skin;
    }

    /**
     * @return true if this header is in the filter row
     */
    protected boolean isFilterRow() {
        return filterRow;
    }

    /**
     * Adds the style class, kept besides the column's style classes.
     */
    protected void installStyleClass(String styleClass) {
        getStyleClass().add(styleClass);
    }

    /**
     * The super constructor makes the header of this header's own title
     * (tc is the column of this header, or null) before the fields are set;
     * that one stays a plain JavaFX header.
     */
    @Override
    protected TableColumnHeader createTableColumnHeader(TableColumnBase col) {
        if (col == null || col == getTableColumn()) {
            return super.createTableColumnHeader(col);
        }
        // Leaf columns get a leaf header and columns with children a nested one. Both carry this
        // header's skin and filter-row flag, so a whole subtree sits in one row.
        return col.getColumns().isEmpty()
                ? new XTableColumnHeader(getTableViewSkin(), col, isFilterRow())
                : new XNestedTableColumnHeader(getTableViewSkin(), col, isFilterRow());
    }

    /**
     * Creates the header of the column with createTableColumnHeader and sets
     * its header row and this as its parent header.
     */
    protected TableColumnHeader createAndConfigureColumnHeader(TableColumnBase col) {
        // Calls a private JavaFX method by name. If the name or parameter types don't match, an
        // IllegalStateException is thrown.
        return (TableColumnHeader) XTableHeaderRow.call(NestedTableColumnHeader.class, this,
                "createColumnHeader", new Class<?>[] {TableColumnBase.class}, col); //NOI18N
    }

    /**
     * Stops JavaFX from making the column headers of the table's columns
     * here; the subclass sets its own.
     */
    protected void disableSuperUpdateColumns() {
        // Sets a private JavaFX flag. Afterwards the subclass must supply the headers through
        // setColumnHeaders.
        XTableHeaderRow.set(NestedTableColumnHeader.class, this, "updateColumns", false); //NOI18N
    }

    /**
     * Replaces the column headers, which JavaFX only hands out unmodifiable.
     */
    protected void setColumnHeaders(List<? extends TableColumnHeader> headers) {
        getColumnHeaders();     // creates the list on demand
        ((ObservableList<TableColumnHeader>) XTableHeaderRow.get(NestedTableColumnHeader.class, this,
                "columnHeaders")).setAll(headers); //NOI18N
    }

    /**
     * Sets the column headers as children.
     */
    protected void updateChildren() {
        // The private JavaFX method rebuilds the children from the column headers, so call it
        // after setColumnHeaders.
        XTableHeaderRow.call(NestedTableColumnHeader.class, this, "updateContent", new Class<?>[0]); //NOI18N
    }

    /**
     * Sets the header row of this header and of its column headers.
     */
    public void setTableHeaderRow(TableHeaderRow headerRow) {
        // Also a private JavaFX method, reached by reflection.
        XTableHeaderRow.call(NestedTableColumnHeader.class, this, "setTableHeaderRow", //NOI18N
                new Class<?>[] {TableHeaderRow.class}, headerRow);
    }
}
