package com.talvora.syntheticafx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.geometry.HPos;

/**
 * A Control that is clearable.  If the clearable property is set
 * to true, a clear button will be displayed. It is up to the editable
 * Control to handle the clear button, typically by adding a click handler
 * to the Button that triggers {@link #clearValue()}.
 *
 */
public interface ClearableControl {
	/**
	 * Name of the clear operation, spelled the same as the clearValue method below.
	 */
	public static final String CLEAR_VALUE = "clearValue";

	/**
	 * Invoked when the user has requested to clear the value in the
	 * editable area. An implementation of this method might clear the
	 * value property of the control, or clear the text, if it exists.
	 */
	void clearValue();

	/**
	 * Determines whether this Control should show a clearable button.
	 *
	 * @return whether this Control should show a clearable button
	 */
	boolean isClearable();


	/**
	 * Sets the clearable state of this Control.
	 * @param clearable the clearable state
	 */
	void setClearable(boolean clearable);


	/**
	 * Sets the position of the clear button.
	 *
	 * @param position the clear button position
	 */
	void setClearButtonPosition(HPos position);


	/**
	 * Gets the position of the clear button.
	 *
	 * @return the clear button position
	 */
	HPos getClearButtonPosition();

	/**
	 * Property for storing the position of the clear button.
	 *
	 * @return the ObjectProperty<HPos> for containing the clear button position
	 */
	ObjectProperty<HPos> clearButtonPositionProperty();


	/**
	 * Property for determining if a Control should show a clear button.
	 * @return the clearable property
	 */
	BooleanProperty clearableProperty();
}
