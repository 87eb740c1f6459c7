package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;

import javafx.scene.control.Button;
import javafx.scene.control.Slider;
import javafx.scene.layout.Region;

/**
 * Inherits from SliderSkin.
 */
public class SliderSkin extends javafx.scene.control.skin.SliderSkin implements SyntheticaSkin {

    /** The focus is a Region with an added style class. */
    private Region focus;

    /**
     * Instantiates a new slider skin.
     * @param slider slider
     */
    public SliderSkin(Slider slider) {
        // Passes a null behavior; the private constructor ignores it.
        this(slider, null);
    }

    /**
     * Instantiates a new slider skin.
     * @param slider slider
     * @param behavior may be null
     */
    private SliderSkin(Slider slider, ButtonBehavior<Button> behavior) {
        super(slider);
        // Focus, width and height are registered under the keys handled below so the focus region
        // follows them.
        registerChangeListener(slider.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
        registerChangeListener(slider.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
        registerChangeListener(slider.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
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
        // The contains checks keep repeated events with the same focus state from adding or
        // removing twice.
        if (focused && !getChildren().contains(focus)) {
            getChildren().add(focus);
            // toBack keeps the focus region behind the track and thumb.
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
            // Unmanaged keeps the region out of slider layout; its size comes only from the
            // explicit resize calls.
            focus.setManaged(false);
        }
        return focus;
    }
}
