package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.TableColumnBaseHelper;
import com.talvora.syntheticafx.XTableView;

import java.util.List;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.Region;
import javafx.util.Callback;

/**
 * 
 * Table view skin that uses an {@link XTableHeader} and takes the filter row
 * into account when measuring column widths.
 * 
 */
public class XTableViewSkin<S> extends com.talvora.syntheticafx.skin.impl.XTableViewSkin<S> {

    public XTableViewSkin(XTableView<S> tableView) {
        super(tableView);
    }
    
    /**
     * Columns without a header in this table header are skipped before sizing; the others are
     * sized to their cells, their header and their filter header.
     */
    @Override
    protected void resizeColumnToFitContent(TableColumn<S, ?> tc, int maxRows) {
        if (getTableHeader().getColumnHeaderFor(tc) == null) return;
        superResizeColumnToFitContent(tc, maxRows);
    }
    
    private void superResizeColumnToFitContent(TableColumn tc, int maxRows) {
        if (!tc.isResizable()) return;

        final XTableView tableView = getControl();

        final List<?> items = itemsProperty().get();
        if (items == null || items.isEmpty()) return;

        Callback cellFactory = tc.getCellFactory();
        if (cellFactory == null) return;

        TableCell<S,?> cell = (TableCell<S,?>) cellFactory.call(tc);
        if (cell == null) return;

        // set this property to tell the TableCell we want to know its actual
        // preferred width, not the width of the associated TableColumnBase
        cell.getProperties().put(DEFER_TO_PARENT_PREF_WIDTH, Boolean.TRUE);

        // determine cell padding
        double padding = 10;
        final Node n = cell.getSkin() == null ? null : cell.getSkin().getNode();
        if (n instanceof Region) {
            Region r = (Region) n;
            padding = r.snappedLeftInset() + r.snappedRightInset();
        }

        int rows = maxRows == -1 ? items.size() : Math.min(items.size(), maxRows);
        double maxWidth = 0;

        for (int row = 0; row < rows; row++) {
            cell.updateTableColumn(tc);
            cell.updateTableView(tableView);
            cell.updateIndex(row);

            if ((cell.getText() != null && !cell.getText().isEmpty()) || cell.getGraphic() != null) {
                getChildren().add(cell);
                cell.applyCss();
                maxWidth = Math.max(maxWidth, cell.prefWidth(-1));
                getChildren().remove(cell);
            }
        }

        cell.updateIndex(-1);

        double headerWidth = getTableHeader().getTableColumnHeaderWidth(tc) + 10;
        maxWidth = Math.max(maxWidth, headerWidth);
        
        // the filter header may need more space than the column header
        double filterWidth = getTableHeader().getFilterColumnHeaderWidth(tc);
        
        maxWidth = Math.max(maxWidth, filterWidth);
        
        maxWidth = maxWidth + padding;
        
        if (tableView.getColumnResizePolicy() == XTableView.CONSTRAINED_RESIZE_POLICY) {
            // we don't want to cause the width of the table to change
            maxWidth = Math.max(maxWidth, tc.getWidth());
        }

        TableColumnBaseHelper.setWidth(tc, maxWidth);
    }
    
    @Override
    protected XTableHeader createTableHeaderRow() {
        // The casts in both getters below depend on this factory returning an XTableHeader.
        return new XTableHeader(this);
    }

    @Override
    public XTableHeader getTableHeader() {
        return (XTableHeader)super.getTableHeader();
    }

    @Override
    @Deprecated
    public XTableHeader getTableHeaderRow() {
        return (XTableHeader) super.getTableHeaderRow();
    }
    
    private static final Object DEFER_TO_PARENT_PREF_WIDTH = "deferToParentPrefWidth";
    
    private static final Logger LOG = Logger.getLogger(XTableViewSkin.class.getName());

}
