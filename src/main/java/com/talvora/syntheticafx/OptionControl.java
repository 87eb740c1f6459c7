/*
 * Declares what a clearable control with an option button must offer: showing and hiding its menu,
 * its menu items, turning the menu on or off, and the button's visibility, tooltip text and side.
 * It also defines the action names passed to callAction.
 */
package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.scene.control.MenuItem;

public interface OptionControl extends ClearableControl {

    void showMenu();
    void hideMenu();
    ObservableList<MenuItem> getMenuItems();
    boolean isMenuShowing();
    ReadOnlyBooleanProperty menuShowingProperty();

    void setMenuEnabled(boolean value);
    boolean isMenuEnabled();
    BooleanProperty menuEnabledProperty();

    void setOptionButtonVisible(boolean value);
    boolean isOptionButtonVisible();
    BooleanProperty optionButtonVisibleProperty();

    String getOptionButtonTooltipText();
    void setOptionButtonTooltipText(String text);
    StringProperty optionButtonTooltipTextProperty();

    void setOptionButtonPosition(HPos hpos);
    HPos getOptionButtonPosition();
    ObjectProperty<HPos> optionButtonPositionProperty();

    /**
     * OptionComboBox handles these three names itself, after the combo box's own handling.
     */
    String OPEN_POPUP = "openPopup";
    String CLOSE_POPUP = "closePopup";
    String TOGGLE_POPUP = "togglePopup";
}
