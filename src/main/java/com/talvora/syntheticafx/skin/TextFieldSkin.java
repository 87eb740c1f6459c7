/*
 * Skins TextField and PasswordField with a focus indicator: an unmanaged Region with style class
 * focus is placed behind the other children while the field is focused and removed when it loses
 * focus. The one-argument constructor builds a behavior that matches the field's type and passes
 * it on. The two-argument constructor disposes that behavior once the base skin is set up, then
 * registers the focus, width and height listeners that drive handleControlPropertyChanged.
 */
package com.talvora.syntheticafx.skin;

import com.sun.javafx.scene.control.behavior.PasswordFieldBehavior;
import com.sun.javafx.scene.control.behavior.TextFieldBehavior;

import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

public class TextFieldSkin extends javafx.scene.control.skin.TextFieldSkin implements SyntheticaSkin {

	private Region focus;
	
	public TextFieldSkin(TextField textField) {
		this(textField, textField instanceof PasswordField ? new PasswordFieldBehavior((PasswordField)textField) : new TextFieldBehavior(textField));
	}
	
	/**
	 * The behavior argument must be non-null, since it is disposed without any check.
	 */
	public TextFieldSkin(TextField textField, TextFieldBehavior behavior) {
		super(textField);
		// The base skin makes and installs its own behavior; the one handed in has installed its
		// mappings on the field too, so it is disposed.
		behavior.dispose();
		registerChangeListener(textField.focusedProperty(), o -> handleControlPropertyChanged("FOCUSED"));
		registerChangeListener(textField.widthProperty(), o -> handleControlPropertyChanged("WIDTH"));
		registerChangeListener(textField.heightProperty(), o -> handleControlPropertyChanged("HEIGHT"));
	}
	
	protected void handleControlPropertyChanged(String propertyReference) {
		if (propertyReference.equals("FOCUSED")) {
            updateFocus(getSkinnable().isFocused());
        } else if (focus != null && (propertyReference.equals("WIDTH") || propertyReference.equals("HEIGHT"))) {
            focus.resize(getSkinnable().getWidth(), getSkinnable().getHeight());
        }		
	}
	
	/**
	 * Added at the back so the text and caret are drawn over it, and sized here because layout
	 * skips unmanaged nodes.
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
	 * Built on first focus and kept for reuse; being unmanaged, it holds whatever size was last
	 * given to it.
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
