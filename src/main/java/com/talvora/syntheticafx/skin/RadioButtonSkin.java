package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.ToggleButtonBehavior;

import javafx.scene.control.RadioButton;
import javafx.scene.layout.Region;

/**
 * Inherits from RadioButtonSkin.
 */
public class RadioButtonSkin extends javafx.scene.control.skin.RadioButtonSkin implements SyntheticaSkin {

    /** The focus is a Region with an added style class. */
    private Region focus;

    /**
     * Instantiates a new radio button skin.
     * @param radioButton radio button
     */
    public RadioButtonSkin(RadioButton radioButton) {
        // Passes a null behavior; the private constructor ignores it.
        this(radioButton, null);
    }

    /**
     * Instantiates a new radio button skin.
     *
     * @param radioButton radio button
     * @param behavior may be null
     */
    private RadioButtonSkin(RadioButton radioButton, ToggleButtonBehavior<?> behavior) {
        super(radioButton);
        // Focus changes are registered under the key FOCUSED checked in
        // handleControlPropertyChanged.
        registerChangeListener(radioButton.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
        // The JavaFX 21 base skin no longer reports WIDTH and HEIGHT, so they are registered here.
        registerChangeListener(radioButton.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(radioButton.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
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
            // Sending the region to the back keeps the radio dot and text drawn above it.
            focus.toBack();
            // Sizing on attach matters because width and height updates may not be reported here.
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
            // Unmanaged keeps the region out of the radio button's layout.
            focus.setManaged(false);
        }
        return focus;
    }
}
