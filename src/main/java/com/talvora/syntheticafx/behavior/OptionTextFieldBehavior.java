/*
 * Behavior for OptionTextField that adds nothing to the XTextField behavior it inherits.
 */
package com.talvora.syntheticafx.behavior;

import com.talvora.syntheticafx.OptionTextField;

public class OptionTextFieldBehavior extends XTextFieldBehavior {

    public OptionTextFieldBehavior(final OptionTextField textField) {
        super(textField);
    }
    
    
}
