package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.ComboBoxBaseBehavior;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Region;

/**
 * A ComboBoxListViewSkin that adds a focus.
 *
 * @param <T> the generic type
 */
public class ComboBoxListViewSkin<T> extends javafx.scene.control.skin.ComboBoxListViewSkin<T> implements SyntheticaSkin {

    /** The focus is a Region with an added style class. */
    private Region focus;

    /**
     * Constructor.
     * @param comboBox combo box
     */
    public ComboBoxListViewSkin(ComboBox<T> comboBox) {
        // Passes a null behavior; the private constructor ignores it.
        this(comboBox, null);
    }

    /**
     * Constructor.
     * @param comboBox combo box
     * @param behavior may be null
     */
    private ComboBoxListViewSkin(ComboBox<T> comboBox, ComboBoxBaseBehavior<T> behavior) {
        super(comboBox);
        // Focus, width and height are registered under the keys handled below so the focus region
        // follows them.
        registerChangeListener(comboBox.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
        registerChangeListener(comboBox.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(comboBox.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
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
        // The contains checks make updateFocus idempotent for repeated events with the same focus
        // state.
        if (focused && !getChildren().contains(focus)) {
            getChildren().add(focus);
            // The region is placed behind the editor and arrow so it does not hide them.
            focus.toBack();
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
        if (focus == null) {
            focus = new Region();
            focus.getStyleClass().add("focus");
            // Unmanaged keeps the region out of layout; its size comes only from the explicit
            // resize calls.
            focus.setManaged(false);
        }
        return focus;
    }

}
