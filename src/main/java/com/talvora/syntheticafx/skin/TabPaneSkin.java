/*
 * Extends the standard TabPane skin with CSS pseudo-classes. Each tab header gets first, middle,
 * last or single from its index, and the selected tab's content region gets top, right, bottom or
 * left from the pane's side. Both kinds of node are reached by reflection on the base skin's
 * private tabHeaderArea and tabContentRegions fields. Tab-list changes call updateTabPosition
 * directly, while selection and side changes go through registered listeners into
 * handleControlPropertyChanged. If reflection fails, the stack trace is printed and that update
 * stops.
 */
package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.TabPaneBehavior;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class TabPaneSkin extends javafx.scene.control.skin.TabPaneSkin implements SyntheticaSkin {

	/**
	 * Where a tab sits in the list; SINGLE takes precedence over FIRST and LAST when there is only
	 * one tab.
	 */
	public static enum TabPosition {FIRST, MIDDLE, LAST, SINGLE};

	private static final PseudoClass FIRST_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("first");
	private static final PseudoClass MIDDLE_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("middle");
	private static final PseudoClass LAST_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("last");
	private static final PseudoClass SINGLE_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("single");

	private static final PseudoClass TOP_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("top");
	private static final PseudoClass BOTTOM_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("bottom");
	private static final PseudoClass LEFT_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("left");
	private static final PseudoClass RIGHT_PSEUDOCLASS_STATE = PseudoClass.getPseudoClass("right");

	private SimpleBooleanProperty positionUpdateProperty = new SimpleBooleanProperty(false);

	public TabPaneSkin(TabPane tabPane) {
		this(tabPane, null);
	}

	private TabPaneSkin(TabPane tabPane, TabPaneBehavior behavior) {
		super(tabPane);

		registerChangeListener(positionUpdateProperty, o -> handleControlPropertyChanged("POSITION_UPDATE"));
		// The JavaFX 21 base skin no longer reports SELECTED_TAB, so it is registered here.
		registerChangeListener(tabPane.getSelectionModel().selectedItemProperty(), o -> handleControlPropertyChanged("SELECTED_TAB"));
		registerChangeListener(tabPane.sideProperty(), o -> handleControlPropertyChanged("SIDE"));

		// Any add, remove or reorder recomputes every tab's position, because one insertion can
		// move neighbours between first, middle and last.
		tabPane.getTabs().addListener(new ListChangeListener<Tab>() {

			@Override
			public void onChanged(Change<? extends Tab> c) {
				updateTabPosition();
			}
		});

		// Runs after super returns, so the private fields read by reflection have already been
		// filled in.
		updateTabPosition();
		updateTabContentRegion();
	}

	private void updateTabPosition() {
		try {
			// the tab header skins are only reachable through the private header area
			Region tabHeaderArea = getTabHeaderArea();
			// getTabHeaderSkin is looked up on the header area's runtime class and made
			// accessible; an exception anywhere in this block ends the pass at that point.
			Method getTabHeaderSkin = tabHeaderArea.getClass().getDeclaredMethod("getTabHeaderSkin", Tab.class);
			getTabHeaderSkin.setAccessible(true);
			for (Tab tab : getSkinnable().getTabs()) {
				Node tabHeaderSkin = (Node)getTabHeaderSkin.invoke(tabHeaderArea, tab);

				TabPosition pos = getTabPosition(tab);

				// Exactly one of the four states is set and the other three are cleared, so a tab
				// moving from last to middle loses :last.
				tabHeaderSkin.pseudoClassStateChanged(FIRST_PSEUDOCLASS_STATE, pos == TabPosition.FIRST);
				tabHeaderSkin.pseudoClassStateChanged(MIDDLE_PSEUDOCLASS_STATE, pos == TabPosition.MIDDLE);
				tabHeaderSkin.pseudoClassStateChanged(LAST_PSEUDOCLASS_STATE, pos == TabPosition.LAST);
				tabHeaderSkin.pseudoClassStateChanged(SINGLE_PSEUDOCLASS_STATE, pos == TabPosition.SINGLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateTabContentRegion() {

		StackPane pane = getSelectedTabContentRegion();

		if (pane == null) {
			return;
		}

		// Only the selected region is marked. This runs at construction and on each selection
		// or side change.
		Side side = getSkinnable().getSide();

		// Exactly one side state is true, so changing the side clears the old one.
		pane.pseudoClassStateChanged(TOP_PSEUDOCLASS_STATE, side == Side.TOP);
		pane.pseudoClassStateChanged(RIGHT_PSEUDOCLASS_STATE, side == Side.RIGHT);
		pane.pseudoClassStateChanged(BOTTOM_PSEUDOCLASS_STATE, side == Side.BOTTOM);
		pane.pseudoClassStateChanged(LEFT_PSEUDOCLASS_STATE, side == Side.LEFT);

	}

	/**
	 * With three tabs, indexes 0, 1 and 2 give FIRST, MIDDLE and LAST, and a lone tab gives
	 * SINGLE; a tab missing from the list has index -1 and falls through to MIDDLE.
	 */
	private TabPosition getTabPosition(Tab tab) {
		ObservableList<Tab> tabs = getSkinnable().getTabs();
		if (tabs.size() == 1) {
			return TabPosition.SINGLE;
		}
		int index = tabs.indexOf(tab);
		if (index == 0) {
			return TabPosition.FIRST;
		}
		if (index == (tabs.size()-1)) {
			return TabPosition.LAST;
		}
		return TabPosition.MIDDLE;
	}

	/**
	 * Reads the base skin's private field; if the field is missing or cannot be read, it prints
	 * the stack trace and returns null.
	 */
	private Region getTabHeaderArea() {
		Region tabHeaderArea = null;
		try {
			Field f = javafx.scene.control.skin.TabPaneSkin.class.getDeclaredField("tabHeaderArea");
			f.setAccessible(true);
			tabHeaderArea = (Region)f.get(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tabHeaderArea;
	}

	/**
	 * Finds the selected tab's region in the superclass's private "tabContentRegions" list, and
	 * returns null if there is none or reflection fails.
	 */
	private StackPane getSelectedTabContentRegion() {
		try {
			Field f = javafx.scene.control.skin.TabPaneSkin.class.getDeclaredField("tabContentRegions");
			f.setAccessible(true);
			for (Object region : (List<?>)f.get(this)) {
				// getTab is looked up on each entry's own class, and the first entry whose tab is
				// identical to the selected tab is returned.
				Method getTab = region.getClass().getDeclaredMethod("getTab");
				getTab.setAccessible(true);
				if (getTab.invoke(region) == getSkinnable().getSelectionModel().getSelectedItem()) {
					return (StackPane)region;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void layoutChildren(double x, double y, double w, double h) {
		super.layoutChildren(x, y, w, h);
	}

	/**
	 * Acts only on SELECTED_TAB and SIDE; any other name is ignored.
	 */
	protected void handleControlPropertyChanged(String p) {
		if ("SELECTED_TAB".equals(p) || "SIDE".equals(p)) {
			updateTabContentRegion();
		}
	}

}
