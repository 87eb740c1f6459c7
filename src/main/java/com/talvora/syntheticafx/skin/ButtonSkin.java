package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;

import javafx.scene.control.Button;
import javafx.scene.layout.Region;

/**
 * Inherits from ButtonSkin and adds a focus.
 */
public class ButtonSkin extends javafx.scene.control.skin.ButtonSkin implements SyntheticaSkin {

    /** The focus is a Region with an added style class. */
    private Region focus;

    /**
     * Instantiates a new button skin.
     * @param button button
     */
    public ButtonSkin(Button button) {
        // A null behavior is passed; the private constructor ignores it and the base skin builds
        // its own.
        this(button, null);
    }

    /**
     * Instantiates a new button skin.
     * @param button button
     * @param behavior may be null
     */
    private ButtonSkin(Button button, ButtonBehavior<Button> behavior) {
        super(button);
        // The JavaFX 21 base skin no longer reports FOCUSED, WIDTH and HEIGHT, so they are
        // registered here.
        registerChangeListener(button.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
        registerChangeListener(button.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(button.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
    }

    /**
     * Handles a registered property change; the base skin has already handled it through its own
     * listeners, so the focus region is adjusted after the standard update.
     *
     * @param property key of the changed property
     */
    protected void handleControlPropertyChanged(String property) {
        if (property.equals("FOCUSED")) {
            updateFocus(getSkinnable().isFocused());
        } else if (focus != null && (property.equals("WIDTH") || property.equals("HEIGHT"))) {
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        }
    }

    /**
     * Update focus.
     *
     * @param focused focused
     */
    private void updateFocus(boolean focused) {
        // Creating the region on the first call means it exists only after focus has been reported
        // once.
        Region focus = getFocus();
        if (focused && !getChildren().contains(focus)) {
            getChildren().add(focus);
            // toBack keeps the focus region behind the button content so it does not cover the
            // label.
            focus.toBack();
            // The region is sized here because size changes seen while it was detached were not
            // applied.
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        } else if (!focused && getChildren().contains(focus)) {
            getChildren().remove(focus);
        }
    }

    /**
     * Get focus.
     *
     * @return focus region
     */
    private Region getFocus() {
        // The region is created lazily and reused; unlike the other skins it stays managed, so
        // layout may position and size it.
        if (focus == null) {
            focus = new Region();
            focus.getStyleClass().add("focus");
        }
        return focus;
    }
}
