/*
 * Gives XTextField the stock TextField keyboard and mouse behavior, and takes the control typed as
 * XTextField.
 */
package com.talvora.syntheticafx.behavior;

import com.talvora.syntheticafx.XTextField;
import com.sun.javafx.scene.control.behavior.TextFieldBehavior;

public class XTextFieldBehavior extends TextFieldBehavior {

    public XTextFieldBehavior(final XTextField textField) {
        super(textField);
    }



}
