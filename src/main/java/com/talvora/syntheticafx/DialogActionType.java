package com.talvora.syntheticafx;

/**
 * The built-in action types used by {@link DialogAction dialog actions}.
 */
public enum DialogActionType implements ActionType {
	OK,
	CANCEL,
	YES,
	NO,
	CLOSE,
	/**
	 * DialogAction assigns no default text for DETAILS, so it shows whatever text is supplied.
	 */
	DETAILS;
}
