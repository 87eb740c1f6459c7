package com.talvora.syntheticafx.behavior;

import com.talvora.syntheticafx.OptionTextField;

import javafx.scene.input.KeyEvent;

/**
 * Base behavior for option fields; it adds no key handling of its own.
 */
public class OptionTextFieldBehavior extends XTextFieldBehavior {

    public OptionTextFieldBehavior(final OptionTextField textField) {
        super(textField);
    }

    // make callAction public
    @Override
    public void callAction(String name) {
        super.callAction(name);
    }

    /**
     * Redeclared so classes in this package can call it; the behavior is unchanged.
     */
    @Override
    protected String matchActionForEvent(KeyEvent evt) {
        return super.matchActionForEvent(evt);
    }
    
    
}
