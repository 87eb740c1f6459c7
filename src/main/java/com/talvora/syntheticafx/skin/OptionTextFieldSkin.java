package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.OptionTextField;
import com.talvora.syntheticafx.behavior.OptionTextFieldBehavior;
import com.sun.javafx.scene.control.behavior.TextFieldBehavior;

/**
 * Skin for the option text field.
 */
public class OptionTextFieldSkin extends XTextFieldSkin {
    /**
     * @param optionTextField source of skin
     */
    public OptionTextFieldSkin(OptionTextField optionTextField) {
        // The behavior is created for the given field and passed to the second constructor.
        this(optionTextField, new OptionTextFieldBehavior(optionTextField));
    }

    /**
     * @param optionTextField source of skin
     * @param behavior the behavior
     */
    public OptionTextFieldSkin(OptionTextField optionTextField, TextFieldBehavior behavior) {
        // Both the field and its behavior are handed to XTextFieldSkin; this class adds nothing
        // else.
        super(optionTextField, behavior);
    }
}
