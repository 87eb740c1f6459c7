/*
 * Adds a focus indicator to a ToggleButton: a Region with style class focus, unmanaged, sits
 * behind the button's content while the button is focused and is removed otherwise. Focus, width
 * and height changes all reach handleControlPropertyChanged through listeners registered in the
 * constructor.
 */
package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.ToggleButtonBehavior;

import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Region;

public class ToggleButtonSkin extends javafx.scene.control.skin.ToggleButtonSkin implements SyntheticaSkin {

	private Region focus;
	
	public ToggleButtonSkin(ToggleButton toggleButton) {
		this(toggleButton, null);
	}
	
	private ToggleButtonSkin(ToggleButton toggleButton, ToggleButtonBehavior<?> behavior) {
		super(toggleButton);
		// The region is sized to the control each time it is added. The JavaFX 21 base skin no
		// longer reports WIDTH and HEIGHT, so they are registered here with focus.
		registerChangeListener(toggleButton.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
		registerChangeListener(toggleButton.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
		registerChangeListener(toggleButton.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
	}
	
	/**
	 * FOCUSED toggles the region; WIDTH and HEIGHT resize it only once it exists, even while it is
	 * detached.
	 */
	protected void handleControlPropertyChanged(String propertyReference) {
		if (propertyReference.equals("FOCUSED")) {
            updateFocus(getSkinnable().isFocused());
        } else if (focus != null && (propertyReference.equals("WIDTH") || propertyReference.equals("HEIGHT"))) {
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        } else if (propertyReference.equals("DISABLED")) {
        }
	}
	
	/**
	 * Both branches test membership first, so the region is never added twice and is removed only
	 * when it is present.
	 */
	private void updateFocus(boolean focused) {
        Region focus = getFocus();
        if (focused && !getChildren().contains(focus)) {
            getChildren().add(focus);
            focus.toBack();
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        } else if (!focused && getChildren().contains(focus)) {
            getChildren().remove(focus);
        }
    }
	
	/**
	 * Created once on first focus and reused; being unmanaged, it keeps whatever size updateFocus
	 * or a resize event gave it.
	 */
	private Region getFocus() {
        if (focus == null) {
            focus = new Region();
            focus.getStyleClass().add("focus");
            focus.setManaged(false);
        }
        return focus;
    }

}
