/*
 * Behavior for SearchField that reuses the option text field behavior without changes.
 */
package com.talvora.syntheticafx.behavior;

import com.talvora.syntheticafx.SearchField;

public class SearchFieldBehavior extends OptionTextFieldBehavior {

    public SearchFieldBehavior(final SearchField textField) {
        super(textField);
    }

}
