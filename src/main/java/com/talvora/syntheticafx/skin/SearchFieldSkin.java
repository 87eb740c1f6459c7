package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.SearchField;
import com.talvora.syntheticafx.behavior.SearchFieldBehavior;
import com.sun.javafx.scene.control.behavior.TextFieldBehavior;

/**
 * Skin for the search field.
 */
public class SearchFieldSkin extends XTextFieldSkin {
    /**
     * @param searchField source of skin
     */
    public SearchFieldSkin(SearchField searchField) {
        // The behavior is created for the given field and passed to the second constructor.
        this(searchField, new SearchFieldBehavior(searchField));
    }

    /**
     * @param searchField source of skin
     * @param behavior the behavior
     */
    public SearchFieldSkin(SearchField searchField, TextFieldBehavior behavior) {
        // Both the field and its behavior are handed to XTextFieldSkin; this class adds nothing
        // else.
        super(searchField, behavior);
    }
}
