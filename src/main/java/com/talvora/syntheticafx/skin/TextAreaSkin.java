/*
 * Gives a TextArea a focus indicator: an unmanaged Region with style class focus is added behind
 * the area's other children while the area has focus, and removed when focus is lost. Listeners on
 * focus, width and height feed handleControlPropertyChanged, which either toggles the region or
 * keeps it sized to the control.
 */
package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.TextAreaBehavior;

import javafx.scene.control.TextArea;
import javafx.scene.layout.Region;

public class TextAreaSkin extends javafx.scene.control.skin.TextAreaSkin implements SyntheticaSkin {

	private Region focus;
	
	public TextAreaSkin(TextArea textArea) {
        this(textArea, null);
    }
	
	private TextAreaSkin(TextArea textArea, TextAreaBehavior behavior) {
		super(textArea);
		registerChangeListener(textArea.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
		registerChangeListener(textArea.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
		registerChangeListener(textArea.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
	}
	
	/**
	 * Size changes are ignored until the first focus gain creates the region; after that it is
	 * resized even while detached.
	 */
	protected void handleControlPropertyChanged(String propertyReference) {
		if (propertyReference.equals("FOCUSED")) {
            updateFocus(getSkinnable().isFocused());
        } else if (focus != null && (propertyReference.equals("WIDTH") || propertyReference.equals("HEIGHT"))) {
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        }		
	}
	
	/**
	 * The contains checks make repeated events harmless; the region is unmanaged, so its size is
	 * set here rather than by layout.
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
	 * Created once on first focus and reused for every later focus change.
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
