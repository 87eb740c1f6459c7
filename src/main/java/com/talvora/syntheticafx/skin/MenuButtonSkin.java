package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.FXUtilities;
import com.sun.javafx.scene.control.behavior.MenuButtonBehavior;

import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuButton;
import javafx.scene.layout.Region;

/**
 * Inherits from MenuButtonSkin and adds a focus.
 *
 * @param <T> unused type parameter
 */
public class MenuButtonSkin<T> extends javafx.scene.control.skin.MenuButtonSkin implements SyntheticaSkin {

    /** The focus is a Region with an added style class. */
    private Region focus;

    /**
     * Instantiates a new menu button skin.
     * @param menuButton menu button
     */
    public MenuButtonSkin(MenuButton menuButton) {
        // Passes a null behavior; the private constructor ignores it.
        this(menuButton, null);
    }

    /**
     * Instantiates a new menu button skin.
     *
     * @param menuButton menu button
     * @param behavior may be null
     */
    private MenuButtonSkin(MenuButton menuButton, MenuButtonBehavior behavior) {
        super(menuButton);
        // Parent changes are watched so the style check below runs again when the button is moved.
        registerChangeListener(menuButton.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(menuButton.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
        registerChangeListener(menuButton.parentProperty(), o -> handleControlPropertyChanged("PARENT"));
        // The JavaFX 21 base skin no longer reports FOCUSED, so it is registered here.
        registerChangeListener(menuButton.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
        // The check is run once at construction because the button may already sit inside a menu
        // bar.
        removeMenuBarButtonStyle();
    }

    /**
     * Remove menu bar button style.
     */
    private void removeMenuBarButtonStyle() {
        // The menu-button style class is removed only when a MenuBar ancestor is found; it is
        // never added back when the button leaves one.
        if (FXUtilities.getAncestorOfClass(getSkinnable(), MenuBar.class) != null) {
            getSkinnable().getStyleClass().removeAll(new String[] { "menu-button" });
        }
    }

    /**
     * Reacts to the property keys registered in the constructor.
     *
     * @param property key of the changed property
     */
    protected void handleControlPropertyChanged(String property) {
        if (property.equals("FOCUSED")) {
            updateFocus(getSkinnable().isFocused());
        } else if (focus != null && (property.equals("WIDTH") || property.equals("HEIGHT"))) {
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        } else if (property.equals("PARENT")) {
            removeMenuBarButtonStyle();
        }
    }

    /**
     * Update focus.
     *
     * @param focused focused
     */
    private void updateFocus(boolean focused) {
        Region focus = getFocus();
        if (focused && !getChildren().contains(focus)) {
            getChildren().add(focus);
            // toBack keeps the focus region behind the button's label and arrow.
            focus.toBack();
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        } else if (!focused && getChildren().contains(focus)) {
            getChildren().remove(focus);
        }
    }

    /**
     * Gets the focus.
     *
     * @return focus region
     */
    private Region getFocus() {
        if (focus == null) {
            focus = new Region();
            focus.getStyleClass().add("focus");
            // Unmanaged keeps the region out of the button's layout and preferred size.
            focus.setManaged(false);
        }
        return focus;
    }
}
