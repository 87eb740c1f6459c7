package com.talvora.syntheticafx.skin;

import com.talvora.syntheticafx.OptionDatePicker;
import com.sun.javafx.scene.control.behavior.DatePickerBehavior;

/**
 * Date picker skin.
 */
public class OptionDatePickerSkin extends XDatePickerSkin {
    /**
     * @param datePicker source of skin
     */
    public OptionDatePickerSkin(OptionDatePicker datePicker) {
        // Passes a null behavior; the private constructor ignores it.
        this(datePicker, null);
    }

    /**
     * @param datePicker source of skin
     * @param behavior the behavior (may be null)
     */
    private OptionDatePickerSkin(OptionDatePicker datePicker, DatePickerBehavior behavior) {
        // Everything is inherited from XDatePickerSkin; this class only fixes the control type.
        super(datePicker);
    }
}
