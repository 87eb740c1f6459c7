package com.talvora.syntheticafx.skin.impl;

import com.talvora.syntheticafx.XTableView;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.skin.TableViewSkin;

/**
 * Table view skin for an {@link XTableView} with an {@link XTableHeaderRow},
 * whose column headers size their columns through
 * {@link #resizeColumnToFitContent(TableColumn, int)}.
 */
public class XTableViewSkin<S> extends TableViewSkin<S> {

    public XTableViewSkin(XTableView<S> tableView) {
        super(tableView);
    }

    public XTableView<S> getControl() {
        return (XTableView<S>) getSkinnable();
    }

    protected ObjectProperty<ObservableList<S>> itemsProperty() {
        return getSkinnable().itemsProperty();
    }

    /**
     * Sizes the column to fit its header and the content of up to maxRows
     * rows, all rows for -1. Called when a column header of this skin
     * auto-sizes its column or its resize area is double-clicked.
     */
    protected void resizeColumnToFitContent(TableColumn<S, ?> tc, int maxRows) {
        ((XTableColumnHeader) getTableHeader().getColumnHeaderFor(tc)).fitColumnToContent(maxRows);
    }

    @Override
    protected XTableHeaderRow createTableHeaderRow() {
        return new XTableHeaderRow(this);
    }

    public XTableHeaderRow getTableHeader() {
        return (XTableHeaderRow) getTableHeaderRow();
    }
}
