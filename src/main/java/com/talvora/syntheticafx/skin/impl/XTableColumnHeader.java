package com.talvora.syntheticafx.skin.impl;

import com.sun.javafx.scene.control.LambdaMultiplePropertyChangeListenerHandler;

import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.skin.TableColumnHeader;

/**
 * Header of a leaf column in a row of an {@link XTableHeaderRow}, the column
 * header row or the filter row. The column's text and graphic reach the label
 * through {@link #columnTextChanged()} and {@link #columnGraphicChanged()}.
 */
public class XTableColumnHeader extends TableColumnHeader {

    private final XTableViewSkin skin;
    private final boolean filterRow;

    public XTableColumnHeader(XTableViewSkin skin, TableColumnBase tc, boolean filterRow) {
        super(tc);
        this.skin = skin;
        this.filterRow = filterRow;
        // replaces the listeners that set the label directly
        LambdaMultiplePropertyChangeListenerHandler handler = (LambdaMultiplePropertyChangeListenerHandler)
                XTableHeaderRow.get(TableColumnHeader.class, this, "changeListenerHandler"); //NOI18N
        // JavaFX registered these listeners in the super constructor. Replacing them sends every
        // later text or graphic change through the overridable methods below. The initial label is
        // still the one JavaFX set.
        handler.unregisterChangeListeners(tc.textProperty());
        handler.unregisterChangeListeners(tc.graphicProperty());
        handler.registerChangeListener(tc.textProperty(), e -> columnTextChanged());
        handler.registerChangeListener(tc.graphicProperty(), e -> columnGraphicChanged());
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

    protected void columnTextChanged() {
        getLabel().setText(getTableColumn().getText());
    }

    protected void columnGraphicChanged() {
        getLabel().setGraphic(getTableColumn().getGraphic());
    }

    protected Label getLabel() {
        return (Label) XTableHeaderRow.get(TableColumnHeader.class, this, "label"); //NOI18N
    }

    /**
     * @return true if the column's width changed since the last layout
     */
    protected boolean isSizeDirty() {
        // Reads a private boolean field; the cast unboxes it.
        return (Boolean) XTableHeaderRow.get(TableColumnHeader.class, this, "isSizeDirty"); //NOI18N
    }

    protected void clearSizeDirty() {
        XTableHeaderRow.set(TableColumnHeader.class, this, "isSizeDirty", false); //NOI18N
    }

    /**
     * Removes the listeners of this header.
     */
    protected void xDispose() {
        // Calls the private JavaFX dispose by reflection.
        XTableHeaderRow.call(TableColumnHeader.class, this, "dispose", new Class<?>[0]); //NOI18N
    }

    protected XTableHeaderRow getTableHeader() {
        return (XTableHeaderRow) getTableHeaderRow();
    }

    /**
     * Sizes the column through the skin.
     */
    @Override
    protected void resizeColumnToFitContent(int maxRows) {
        // Goes through the skin, which an override may widen, for example for a filter header.
        getTableViewSkin().resizeColumnToFitContent((TableColumn) getTableColumn(), maxRows);
    }

    /**
     * Sizes the column the way JavaFX does.
     */
    void fitColumnToContent(int maxRows) {
        // Calls the JavaFX sizing directly. Going through resizeColumnToFitContent here would
        // return to the skin, whose default calls this method, and loop without end.
        super.resizeColumnToFitContent(maxRows);
    }
}
