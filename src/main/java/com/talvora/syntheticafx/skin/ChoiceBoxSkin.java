package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.ChoiceBoxBehavior;

import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.Region;

/**
 * Inherits from ChoiceBoxSkin and adds a focus.
 *
 * @param <T> type of object displayed in list
 */
public class ChoiceBoxSkin<T> extends javafx.scene.control.skin.ChoiceBoxSkin<T> implements SyntheticaSkin {

    /** The focus is a Region with an added style class. */
    private Region focus;

    /**
     * Instantiates a new choice box skin.
     * @param choiceBox choice box
     */
    public ChoiceBoxSkin(ChoiceBox<T> choiceBox) {
        // Passes a null behavior; the private constructor ignores it.
        this(choiceBox, null);
    }

    /**
     * Instantiates a new choice box skin.
     *
     * @param choiceBox choice box
     * @param behavior may be null
     */
    private ChoiceBoxSkin(ChoiceBox<T> choiceBox, ChoiceBoxBehavior<T> behavior) {
        super(choiceBox);
        // Focus, width and height are registered under the keys handled below so the focus region
        // follows them.
        registerChangeListener(choiceBox.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
        registerChangeListener(choiceBox.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(choiceBox.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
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
        // The contains checks make repeated calls with the same state do nothing, so the region is
        // never added twice.
        if (focused && !getChildren().contains(focus)) {
            getChildren().add(focus);
            // toBack draws the focus outline behind the choice box content.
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
            // Unmanaged means the choice box layout ignores the region; only the resize calls in
            // this class size it.
            focus.setManaged(false);
        }
        return focus;
    }
}
