package com.talvora.syntheticafx.skin.impl;

import com.sun.javafx.scene.control.skin.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.skin.NestedTableColumnHeader;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.layout.Region;

/**
 * Table header row of an {@link XTableViewSkin}. Opens up the members that
 * JavaFX keeps hidden (reached by reflection) and makes the column menu at
 * once, so that subclasses can add to it.
 */
public class XTableHeaderRow extends TableHeaderRow {

    public XTableHeaderRow(XTableViewSkin skin) {
        super(skin);
        // Runs after the super constructor, so the private tableSkin field read by getTableSkin is
        // set.
        createColumnPopupMenu();
    }

    /**
     * JavaFX makes the column menu and its listeners on the first press of the
     * corner. Made here, its listeners rebuild it on column changes before the
     * listeners of a subclass run, which then add their items again.
     */
    private void createColumnPopupMenu() {
        set(TableHeaderRow.class, this, "columnPopupMenu", new ContextMenu()); //NOI18N
        set(TableHeaderRow.class, this, "columnMenuItems", new HashMap<>()); //NOI18N
        // Reuses JavaFX's own weak listener, so registering it on both column lists gives the same
        // rebuilds JavaFX would set up on first use of the menu.
        ListChangeListener listener = (ListChangeListener) get(TableHeaderRow.class, this, "weakTableColumnsListener"); //NOI18N
        getTableSkin().getControl().getVisibleLeafColumns().addListener(listener);
        getTableSkin().getControl().getColumns().addListener(listener);
        // Registers listeners on the columns already present; the empty list stands for the
        // removed columns.
        call(TableHeaderRow.class, this, "updateTableColumnListeners", //NOI18N
                new Class<?>[] {List.class, List.class}, getTableSkin().getControl().getColumns(), List.of());
    }

    /**
     * The root header makes XTableColumnHeaders, which size their columns
     * through the skin.
     */
    @Override
    protected NestedTableColumnHeader createRootHeader() {
        // The root has no column (null) and always belongs to the column header row, not the
        // filter row.
        return new XNestedTableColumnHeader(getTableSkin(), null, false);
    }

    protected XTableViewSkin getTableSkin() {
        return (XTableViewSkin) get(TableHeaderRow.class, this, "tableSkin"); //NOI18N
    }

    protected ContextMenu getColumnPopupMenu() {
        return (ContextMenu) get(TableHeaderRow.class, this, "columnPopupMenu"); //NOI18N
    }

    protected Region getDragHeader() {
        return (Region) get(TableHeaderRow.class, this, "dragHeader"); //NOI18N
    }

    protected Region getFiller() {
        return (Region) get(TableHeaderRow.class, this, "filler"); //NOI18N
    }

    protected Region getCorner() {
        return (Region) get(TableHeaderRow.class, this, "cornerRegion"); //NOI18N
    }

    protected double getHorizontalScrollLocation() {
        return (Double) get(TableHeaderRow.class, this, "scrollX"); //NOI18N
    }

    protected double getTableWidth() {
        return (Double) get(TableHeaderRow.class, this, "tableWidth"); //NOI18N
    }

    protected ScrollBar getVerticalScrollBar() {
        Object flow = get(TableHeaderRow.class, this, "flow"); //NOI18N
        // The vertical scroll bar is only reached through a private VirtualFlow method.
        return (ScrollBar) call(VirtualFlow.class, flow, "getVbar", new Class<?>[0]); //NOI18N
    }

    protected boolean isMenuButtonVisible() {
        return getTableSkin().getControl().isTableMenuButtonVisible();
    }

    /**
     * Returns the header of the given column in this row, or null if none.
     */
    public TableColumnHeader getColumnHeaderFor(TableColumnBase<?, ?> tc) {
        return (TableColumnHeader) call(TableHeaderRow.class, this, "getColumnHeaderFor", //NOI18N
                new Class<?>[] {TableColumnBase.class}, tc);
    }

    /**
     * Returns the width the header of the given column needs for its title
     * and graphic, as JavaFX measures it when it sizes a column to fit.
     */
    public double getTableColumnHeaderWidth(TableColumnBase<?, ?> tc) {
        TableColumnHeader header = getColumnHeaderFor(tc);
        // The column must have a header in this row; for a null header this throws
        // NullPointerException.
        return getHeaderLabelWidth(header, tc.getText()) + header.snappedLeftInset() + header.snappedRightInset();
    }

    /**
     * Returns the width of the header's label showing the given text with the
     * label's graphic.
     */
    protected double getHeaderLabelWidth(TableColumnHeader header, String text) {
        Label label = (Label) get(TableColumnHeader.class, header, "label"); //NOI18N
        // -1 as wrapping width measures the text on one line.
        double textWidth = Utils.computeTextWidth(label.getFont(), text, -1);
        Node graphic = label.getGraphic();
        // For example, text 40, graphic 16 and gap 4 give 60. With no graphic the gap is not
        // counted.
        return textWidth + (graphic == null ? 0 : graphic.prefWidth(-1) + label.getGraphicTextGap());
    }

// --------------------------- reach of hidden members

    static Object get(Class<?> owner, Object target, String name) {
        try {
            // getDeclaredField finds only fields declared by owner itself, so owner must be the
            // declaring class, not a subclass.
            Field f = owner.getDeclaredField(name);
            // A module-access failure here is an unchecked exception and is not caught below.
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // Checked reflection errors become unchecked, so a renamed JavaFX member fails at run
            // time.
            throw new IllegalStateException(e);
        }
    }

    static void set(Class<?> owner, Object target, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object call(Class<?> owner, Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method m = owner.getDeclaredMethod(name, types);
            m.setAccessible(true);
            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException, and then in IllegalStateException.
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
