package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.Region;

/**
 * Inherits from CheckBoxSkin.
 */
public class CheckBoxSkin extends javafx.scene.control.skin.CheckBoxSkin implements SyntheticaSkin {

    /** The focus is a Region with an added style class. */
    private Region focus;

    /**
     * Instantiates a new check box skin.
     *
     * @param checkBox check box
     */
    public CheckBoxSkin(CheckBox checkBox) {
        // Passes a null behavior; the private constructor ignores it.
        this(checkBox, null);
    }

    /**
     * Instantiates a new check box skin.
     *
     * @param checkBox check box
     * @param behavior may be null
     */
    private CheckBoxSkin(CheckBox checkBox, ButtonBehavior<CheckBox> behavior) {
        super(checkBox);
        // Focus changes are registered under the key FOCUSED that handleControlPropertyChanged
        // checks.
        registerChangeListener(checkBox.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
        // The JavaFX 21 base skin no longer reports WIDTH and HEIGHT, so they are registered here.
        registerChangeListener(checkBox.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(checkBox.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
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
            // Sending the region to the back keeps the box and text drawn above the focus outline.
            focus.toBack();
            // Sizing is done on attach because resizes while detached were not applied.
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
            // Unmanaged keeps the region out of the check box's layout and preferred size; it is
            // sized only by the explicit resize calls.
            focus.setManaged(false);
        }
        return focus;
    }
}
