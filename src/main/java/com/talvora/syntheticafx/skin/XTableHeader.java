/*
 * Lays out a table header with a second strip under the column headers: the
 * NestedFilterColumnHeader filter row, a filler region to its right, and a corner button that
 * clears all filters. The filter row's visibility is bound to the table's filterRowVisible flag
 * ANDed with the filter controller's itemsFilterable flag, and a change to that flag requests
 * layout. A lazily created clear filters action drives both the corner button and a menu item,
 * while a filter row action drives a check menu item. Both items are appended to the column popup
 * menu whenever the table's columns or visible leaf columns change. layoutChildren stacks the
 * filter strip directly below the header strip at the same horizontal scroll offset, and
 * computePrefHeight adds the filter row's height while it is visible.
 */
package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.ControlAcceleratorSupport;
import com.talvora.syntheticafx.Action;
import com.talvora.syntheticafx.ActionBase;
import com.talvora.syntheticafx.FilterController;
import com.talvora.syntheticafx.ResourceManager;
import com.talvora.syntheticafx.XTableView;
import com.talvora.syntheticafx.skin.impl.XTableHeaderRow;

import java.util.logging.Logger;

import javafx.beans.binding.BooleanExpression;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

/**
 * 
 * Table header row with an additional filter row below the column headers.
 * <p>
 * The filter row has its own filler and a corner button that clears all
 * filters.  
 * 
 */
public class XTableHeader extends XTableHeaderRow {

    private NestedFilterColumnHeader filterRow;
    private Region filterFiller;
    private ButtonBase filterCorner;

    /**
     * Held in a field so the weak wrapper registered on the column lists stays live as long as
     * this header.
     */
    private ListChangeListener columnsListener = (c)->updateColumnControl();
    
    /**
     * Kept in fields so the composed expressions stay reachable with this header, keeping the
     * visibility binding, the layout listener and the disabled binding in effect.
     */
    private BooleanExpression canShowFilterRow;
    private BooleanExpression clearFiltersDisabled;
    
    private WeakListChangeListener weakColumnsListener; 
    private CheckMenuItem filterVisibleMenuItem;
    private Action filterVisibleAction;
    private MenuItem clearFiltersMenuItem;
    private Action clearFiltersAction;
    
    public XTableHeader(XTableViewSkin skin) {
        super(skin);
        weakColumnsListener = new WeakListChangeListener(columnsListener);
        getStyleClass().add("x-table-header");
        
        // The filter row is linked to this header row before it is added as a child.
        filterRow = createFilterHeader();
        filterRow.setTableHeaderRow(this);
        getChildren().add(filterRow);
        
        filterFiller = new Region();
        filterFiller.getStyleClass().setAll("filter-header-filler");
        // Must come before the addAll below, which would otherwise be handed a null filterCorner.
        createAndBindFilterCorner();
        
        getChildren().addAll(filterFiller, filterCorner);
        
        // Installed last because the listeners use the filter row created above.
        installListeners();
    }
    
    private void installListeners() {

        final XTableView tableView = getTableView();
        
        // the filter row is shown only if it is enabled and the items are
        // filterable
        canShowFilterRow = tableView.filterRowVisibleProperty().and(
                tableView.getFilterController().itemsFilterableProperty());
        
        // Once bound, the filter row's visible property cannot be set directly; it changes only
        // through the two flags.
        getFilterHeader().visibleProperty().bind(canShowFilterRow);

        // Force layout when we do show/hide the filter row. 
        canShowFilterRow.addListener(o->requestLayout());

        // update the column menu when the columns change
        tableView.getColumns().addListener(weakColumnsListener);
        // Both lists share one weak listener, and each change reruns updateColumnControl.
        tableView.getVisibleLeafColumns().addListener(weakColumnsListener);

        // First run, so the menu holds the filter items before any column change.
        updateColumnControl();
        // The column menu belongs to no control, so its accelerators go into the table's scene here.
        ControlAcceleratorSupport.addAcceleratorsIntoScene(getColumnPopupMenu().getItems(), tableView);

        // A context menu request anywhere on the header opens the column popup at the pointer's
        // screen position.
        setOnContextMenuRequested((e)->contextMenuRequested(e));
        reorderingProperty().addListener(o->reorderingInvalidated());
    }
    
    protected void contextMenuRequested(ContextMenuEvent e) {
        getColumnPopupMenu().show(this, e.getScreenX(), e.getScreenY() );
    }

    /**
     * Moves the drag header so its bottom lines up with the root header's bottom; for example, a
     * root height of 48 and a drag header height of 24 give translateY 24.
     */
    protected void reorderingInvalidated() {
        final Region dragHeader = getDragHeader();
        final double rootHeaderHeight = getRootHeader().getHeight();
        dragHeader.setTranslateY(rootHeaderHeight - dragHeader.getHeight());
    }
    
    protected void createAndBindFilterCorner() {
        
        StackPane image = new StackPane();
        image.setSnapToPixel(false);
        image.getStyleClass().setAll("filter-header-clear-image");
        
        // The image takes its size from its CSS insets alone, for example left and right 4 with
        // top and bottom 3 gives 8 by 6, and is centred in an area 3 pixels shorter than the
        // button.
        filterCorner = new Button() {
            @Override
            protected void layoutChildren() {
                final double imageWidth = image.snappedLeftInset() + image.snappedRightInset();
                final double imageHeight = image.snappedTopInset() + image.snappedBottomInset();
                image.resize(imageWidth, imageHeight);
                positionInArea(image, 0, 0, 
                        getWidth(), getHeight()-3,
                        0, HPos.CENTER, VPos.CENTER);
            }
        };
        filterCorner.setGraphic(image);

        filterCorner.getStyleClass().setAll("filter-header-clear-button");
        
        // visible together with the table menu button
        filterCorner.visibleProperty().bind(getTableView().tableMenuButtonVisibleProperty());
        
        // Going through getClearFiltersAction creates the shared action on first use.
        getClearFiltersAction().bindButton(filterCorner, -1, -1, false, false);
    }
    
    /**
     * Created once and shared by the corner button and the menu item, so both follow one disabled
     * state and one handler.
     */
    protected Action getClearFiltersAction() {
        if(clearFiltersAction == null){
            clearFiltersAction = createClearFiltersAction();
        }
        return clearFiltersAction;
    }

    protected Action createClearFiltersAction() {

        Action clearFiltersAction = new ActionBase(getActionName("filtersClear"));
        clearFiltersAction.setHandler((e)->getFilterController().clear());
        
        // Disabled when the filters are already cleared or the items are not filterable.
        clearFiltersDisabled = getFilterController()
                .clearedProperty().or(getFilterController()
                        .itemsFilterableProperty().not());
        
        clearFiltersAction.disableProperty().bind(clearFiltersDisabled);
        clearFiltersAction.setTooltipText(getActionName("filtersClear"));

        // The accelerator text comes from the same resource lookup as the names and is parsed into
        // a KeyCombination.
        String accName = getActionName("filtersClearAccelerator");
        clearFiltersAction.setAccelerator(KeyCombination.valueOf(accName));
        
        return clearFiltersAction;
    }
    
    protected FilterController getFilterController() {
        return getTableView().getFilterController();
    }
        
    /**
     * Created on first use and reused by later calls.
     */
    protected Action getFilterRowVisibleAction() {
        if (filterVisibleAction == null) {
            filterVisibleAction = createFilterRowVisibleAction();
        }
        return filterVisibleAction;
    }

    protected Action createFilterRowVisibleAction() {
        Action action = new ActionBase(getActionName("filterRow"));
        // Bidirectional, so toggling the menu item changes the table's filterRowVisible flag and a
        // change of that flag updates the check mark.
        action.selectedProperty().bindBidirectional(getTableView().filterRowVisibleProperty());
        // Disabled under the same itemsFilterable condition that hides the filter row.
        action.disableProperty().bind(getTableView().getFilterController().itemsFilterableProperty().not());
        return action;
    }

    
    protected String getActionName(String key) {
        // Keys are prefixed with "XTableView.", so "filterRow" is looked up as
        // "XTableView.filterRow", with the bare key passed as the second argument.
        return ResourceManager.get("XTableView."+key, key);
    }

    /**
     * Returns the width needed by the filter header of the given column, or 0
     * if the filter row is not visible.
     */
    public double getFilterColumnHeaderWidth(TableColumn tc) {
        // Returning 0 here means a hidden filter row never widens a column.
        if (!isFilterHeaderVisible()) return 0;
        
        FilterColumnHeader header = getFilterColumnHeaderFor(tc);
        // The label width is measured for an empty string and the header's insets are added; for
        // example, 80 with insets 3 and 3 gives 86.
        double headerWidth = getHeaderLabelWidth(header, "");
        return headerWidth + header.snappedLeftInset() + header.snappedRightInset();
    }
    
    protected FilterColumnHeader getFilterColumnHeaderFor(TableColumn tc) {
        return getFilterHeader().getColumnHeaderFor(tc);
    }
    
    /**
     * Replaces the filter filler region, for tracking down resize inconsistencies.
     * @param filterFiller 
     */
    public void debugFilterFiller(Region filterFiller) {
        // A null region is ignored and the current filler stays.
        if (filterFiller == null) return;

        getChildren().remove(this.filterFiller);
        this.filterFiller = filterFiller;
        // The new filler is added at the end of the children, which draws it above the others.
        getChildren().add(filterFiller);
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        
        // Both strips use the same horizontal scroll offset, so filter headers stay under their
        // columns.
        final double x = getHorizontalScrollLocation();
        // Zero when hidden, so the filter row is laid out with no height.
        final double filterPref = 
                isFilterHeaderVisible() ? getFilterHeader().prefHeight(-1) : 0;
        
        final double headerWidth = snapSize(getRootHeader().prefWidth(-1));
        final double headerHeight = snapSize(getRootHeader().prefHeight(-1));
        final double filterY = snappedTopInset() + headerHeight;
        // The corner is as wide as the vertical scroll bar's preferred width.
        final double cornerWidth = snapSize(getVerticalScrollBar().prefWidth(-1));

        getRootHeader().resizeRelocate(x, snappedTopInset(), headerWidth, headerHeight);
        getFilterHeader().resizeRelocate(x, filterY, headerWidth, filterPref);

        final XTableView tableView = getTableView();
        
        // Without a table view only the two header strips are positioned.
        if(tableView == null) return;
        
        final double controlInsets = tableView.snappedLeftInset() + tableView.snappedRightInset();
        // Filler width is the table width minus the header width plus the filler's left inset
        // minus the control insets; for example, 500, 400, 0 and 2 give 98, and with the menu
        // button shown a 14 wide corner leaves 84.
        double fillerWidth = getTableWidth() - headerWidth  + getFiller().getInsets().getLeft() - controlInsets;
        fillerWidth -= isMenuButtonVisible() ? cornerWidth : 0;

        getFiller().setVisible(fillerWidth > 0);
        if(fillerWidth > 0) {
            getFiller().resizeRelocate(x + headerWidth, snappedTopInset(), fillerWidth, headerHeight);
        }

        // The corner button is placed at the right edge of the header strip only.
        getCorner().resizeRelocate(getTableWidth() - cornerWidth , snappedTopInset(), cornerWidth, headerHeight);
        
        // The filter filler reuses the header filler's width and shows only together with the
        // filter row.
        filterFiller.setVisible(isFilterHeaderVisible() && fillerWidth > 0);
        if(isFilterHeaderVisible()){
            if(fillerWidth > 0){
                filterFiller.resizeRelocate(x + headerWidth, filterY, fillerWidth, filterPref);
            }
            // Positioned only while the filter row is visible; the button's own visibility follows
            // the table menu button flag.
            filterCorner.resizeRelocate(getTableWidth() - cornerWidth , filterY, cornerWidth, filterPref);
        }
    }
    
    protected boolean isFilterHeaderVisible() {
        // False before the filter row has been created.
        return filterRow != null && filterRow.isVisible();
    }
    
    @Override
    protected double computePrefHeight(double width) {
        double headerHeight = super.computePrefHeight(width);
        // The filter row's height is added only while it is visible, matching the zero height it
        // gets in layoutChildren.
        if (filterRow != null && filterRow.isVisible()) {
            headerHeight += filterRow.computePrefHeight(width);
        }
        return headerHeight;
    }
    
    protected void updateColumnControl() {
        // Each call appends a separator and the two filter items to the menu's current items; the
        // items themselves are built once and reused.
        ContextMenu menu = getColumnPopupMenu();
        menu.getItems().add(new SeparatorMenuItem());

        if (filterVisibleMenuItem == null) {
            filterVisibleMenuItem = new CheckMenuItem();
            getFilterRowVisibleAction().bindMenuItem(filterVisibleMenuItem);
        }
        
        if (clearFiltersMenuItem == null) {
            clearFiltersMenuItem = new MenuItem();
            getClearFiltersAction().bindMenuItem(clearFiltersMenuItem);
        }
        menu.getItems().addAll(filterVisibleMenuItem, clearFiltersMenuItem);
    } 

    protected XTableView getTableView() {
        return getTableSkin().getControl();
    }
    
    /**
     * Factory for the filter row, called once from the constructor.
     */
    protected NestedFilterColumnHeader createFilterHeader() {
        return new NestedFilterColumnHeader(getTableSkin());
    }

    public NestedFilterColumnHeader getFilterHeader() {
        return filterRow;
    }

    @Override
    protected XTableViewSkin getTableSkin() {
        return (XTableViewSkin)super.getTableSkin();
    }
    
    private static final Logger LOG = Logger.getLogger(XTableHeader.class.getName());

}
