package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.OptionComboBox;
import com.sun.javafx.scene.control.behavior.ComboBoxBaseBehavior;

/**
 * A OptionComboBoxListViewSkin.
 *
 * @param <T> the generic type
 */
public class OptionComboBoxListViewSkin<T> extends XComboBoxListViewSkin<T> {
    /**
     * Constructor.
     * @param combo combo box
     */
    public OptionComboBoxListViewSkin(OptionComboBox<T> combo) {
        // Passes a null behavior; the private constructor ignores it.
        this(combo, null);
    }

    /**
     * Constructor.
     * @param combo combo box
     * @param behavior may be null
     */
    private OptionComboBoxListViewSkin(OptionComboBox<T> combo, ComboBoxBaseBehavior<T> behavior) {
        // All combo box behavior and appearance come from XComboBoxListViewSkin; this subclass
        // only narrows the control type.
        super(combo);
    }
}
